// Stand-in for xUtils 2's RequestParams (not served by any registry): FontCenter sends an empty one.
package com.lidroid.xutils.http;

/**
 * Holds no parameters or headers, unlike xUtils' RequestParams, which collects them for a request.
 */
public class RequestParams {
}
