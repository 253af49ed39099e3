/*
 * Declares an empty public class with no fields or methods.
 */
package com.quadeto.malproff.http;

public class HttpConnector {
}
