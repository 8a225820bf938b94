/*
 * Holds a scene's id, label, icon, background resource and start and end colors; the private
 * no-arg constructor uses id 2 and zeros.
 */
package com.evdarix.deskclock.scene

data class SceneItem(var sceneId: Int,
                     var label: String,
                     var iconResId: Int,
                     private var bgResId: Int,
                     val bgStartColor: Int,
                     val bgEndColor: Int) {

    private constructor() : this(2, "", 0, 0, 0, 0)

}
