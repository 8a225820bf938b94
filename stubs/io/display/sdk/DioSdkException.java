// Stands in for the display.io SDK class io.display.sdk.DioSdkException (the SDK isn't served).
package io.display.sdk;

public class DioSdkException extends Exception {
}
