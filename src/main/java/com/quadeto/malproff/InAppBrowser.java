package com.quadeto.malproff;

/**
 * Type of an unused field in BaseActivity and GroupBaseActivity; the in-app browser is
 * dialog.WebViewDialog.
 */
public class InAppBrowser {
}
