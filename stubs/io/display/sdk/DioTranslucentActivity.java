// Stands in for the display.io SDK class io.display.sdk.DioTranslucentActivity (the SDK isn't served).
package io.display.sdk;

public class DioTranslucentActivity extends DioActivity {
}
