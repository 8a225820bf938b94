package com.evdarix.deskclock.plugin

import android.support.annotation.Keep

@Keep
class ConfigBean {

    /**
     * Every property has a default, so the class has a no-argument constructor. A value never set
     * stays the empty string, 0 or null, so empty means unset.
     */
    var name: String = ""
    var versionName: String = ""
    /**
     * Held as text, not a number, so comparing versions needs parsing first: as strings "10" sorts
     * before "9".
     */
    var versionCode: String = ""
    /**
     * Null when no theme is given; read it with a null check.
     */
    var theme: ThemeBean? = null

    @Keep
    class ThemeBean {
        /**
         * 0 is both the default and a possible set value, so a missing type cannot be told apart
         * from type 0.
         */
        var type: Int = 0
        var path: String = ""
        var preview: String = ""
        /**
         * 背景图片透明度：深色模式
         */
        var drawableDarkAlpha: Int = 0
        /**
         * 主背景颜色
         */
        var mainBg: String = ""
        /**
         * 主背景颜色：浅色模式
         */
        var mainBgLight: String = ""
        /**
         * window background color
         */
        var windowBackgroundColor: String = ""
        /**
         * 主色调
         */
        var mainTone: String = ""
        /**
         * 主色调：深色模式
         */
        var mainToneDark: String = ""
        /**
         * 主文字色
         */
        var textColor: String = ""
        /**
         * 主文字色：深色模式
         */
        var textColorDark: String = ""

        /**
         * 选中文字颜色：日历
         */
        var dayCheckedTextColor: String = ""
        /**
         * 未选中文字颜色：日历
         */
        var dayUncheckedTextColor: String = ""

        /**
         * 分割线颜色
         */
        var dividerLineColor: String = ""

        /**
         * icon：闹钟
         */
        var mainIconAlarm: String = ""

        /**
         * icon：时钟
         */
        var mainIconClock: String = ""

        /**
         * icon：情景
         */
        var mainIconScene: String = ""

        /**
         * icon：日历
         */
        var mainIconCalendar: String = ""

        /**
         * icon：计时器
         */
        var mainIconTimer: String = ""

        /**
         * icon：秒表
         */
        var mainIconStopwatch: String = ""

        /**
         * icon：床头
         */
        var mainIconBedside: String = ""

        /**
         * icon：关闭
         */
        var mainIconClose: String = ""

        /**
         * icon：更多
         */
        var mainIconMore: String = ""

        /**
         * icon：设置
         */
        var mainIconSetting: String = ""

        /**
         * icon：屏幕保护
         */
        var mainIconScreenSaver: String = ""

        /**
         * icon：问题反馈
         */
        var mainIconFeedback: String = ""

        /**
         * icon: 多选框反选
         */
        var iconCheckboxOff: String = ""
        /**
         * icon: 多选框选中
         */
        var iconCheckboxOn: String = ""
        /**
         * icon: 删除
         */
        var iconDel: String = ""
        /**
         * icon: 收起
         */
        var iconRetract: String = ""
        /**
         * icon: 铃声
         */
        var iconRing: String = ""
        /**
         * icon: 展开
         */
        var iconSpread: String = ""
        /**
         * icon: 切换按钮-关闭
         */
        var iconSwitchOff: String = ""
        /**
         * icon: 切换按钮-打开
         */
        var iconSwitchOn: String = ""
        /**
         * icon: 头像
         */
        var iconTitle: String = ""
        /**
         * icon: 返回键
         */
        var iconReturn: String = ""
        /**
         * icon: 返回键
         */
        var iconBack: String = ""
        /**
         * icon: 关闭闹钟
         */
        var iconCancelAlarm: String = ""

        /**
         * layer bottom background
         */
        var mainBottomBg: String = ""
        /**
         * icon: 添加按钮
         */
        var mainBottomIconAdd: String = ""
        /**
         * icon:世界时钟
         */
        var mainBottomIconCountry: String = ""
        /**
         * icon: 停止按钮
         */
        var mainBottomIconStop: String = ""
        /**
         * icon: 暂停按钮
         */
        var mainBottomIconPause: String = ""
        /**
         * icon: 播放按钮
         */
        var mainBottomIconPlay: String = ""

        /**
         * icon：日历：向左
         */
        var calendarIconLeft: String = ""

        /**
         * icon：日历：下
         */
        var calendarIconRight: String = ""

        /**
         * icon：日历：今天
         */
        var calendarIconToday: String = ""

        /**
         * text color：日历：日期（天）
         */
        var calendarTitleDateTextColor: String = ""
        /**
         * text color：日历：日期（天）
         */
        var calendarTitleDayTextColor: String = ""

        /**
         * text color：日历：标题
         */
        var calendarTitleWeekTextColor: String = ""

        /**
         * bg color：日历：标题背景
         */
        var calendarTitleWeekBgColor: String = ""
        /**
         * bg color：日历：日历背景
         */
        var calendarMonthBgColor: String = ""
        /**
         * text color：日历
         */
        var calendarDayTextColor: String = ""
        /**
         * text color: day text dark color
         */
        var calendarDayTextDarkColor: String = ""
        /**
         * text color: day text bright color
         */
        var calendarDayTextBrightColor: String = ""

        /**
         * day bright bg color
         */
        var calendarDayBrightBgColor: String = ""

        /**
         * red dot color: day view dot's color
         */
        var calendarDayRedDotColor: String = ""

        /**
         * scene: item bg color
         */
        var sceneItemBgColor: String = ""
        /**
         * scene: text: item anniversaries
         */
        var sceneItemAnniversaries: String = ""
        /**
         * scene: text: item birthday
         */
        var sceneItemBirthday: String = ""
        /**
         * scene: text: item custom
         */
        var sceneItemCustom: String = ""
        /**
         * scene: text: item exercise
         */
        var sceneItemExercise: String = ""
        /**
         * scene: text: item getup
         */
        var sceneItemGetup: String = ""
        /**
         * scene: text: item schedule
         */
        var sceneItemSchedule: String = ""
        /**
         * scene: text: item sleep
         */
        var sceneItemSleep: String = ""
        /**
         * scene: text: item water
         */
        var sceneItemWater: String = ""

        /**
         * dial's param
         */
        var dial: DialBean? = null

        /**
         * Kept for the same reason as the enclosing bean.
         */
        @Keep
        class DialBean {
            /**
             * 表盘的类型
             */
            var type: Int = 0
            var clockFace: String = ""//模拟钟表盘
            var clockBg: String = ""//模拟钟表框
            var pointers: PointersBean? = null//时分秒指针
            /**
             * May be null or an empty list; both mean no gears, and callers should handle each.
             */
            var gears: List<GearsBean>? = null//表盘齿轮列表

            /**
             * 指针参数类
             */
            @Keep
            class PointersBean {
                /**
                 * Each pointer is nullable on its own, so a dial may define only some hands.
                 */
                var hour: PointerBean? = null//时针
                var minute: PointerBean? = null//分针
                var second: PointerBean? = null//秒针
                var center: PointerBean? = null//中心点

                @Keep
                class PointerBean {
                    /**
                     * Coordinates default to 0f, the same as an explicit origin.
                     */
                    var x: Float = 0f
                    var y: Float = 0f
                    var resname: String = ""
                }
            }

            /**
             * 齿轮参数类
             */
            @Keep
            class GearsBean {
                /**
                 * Each gear repeats the same fields; the defaults leave it at 0, 0 with zero
                 * angles and speed.
                 */
                var resname: String = ""//齿轮资源文件名
                var sAngle: Int = 0//齿轮初始角度
                var eAngle: Int = 0//齿轮结束角度
                var posX: Float = 0.toFloat()//齿轮XY坐标
                var posY: Float = 0.toFloat()
                var speed: Int = 0//齿轮转速
            }
        }
    }
}
