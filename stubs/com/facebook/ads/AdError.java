// Stand-in for the Audience Network ad service: the error that a failed load reports (the stand-ins never fail).
package com.facebook.ads;

/**
 * The real AdError carries an error code and message; this stub has neither.
 */
public class AdError {
}
