/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad is ever filled. */
package com.facebook.ads;

/**
 * The SDK's AdSize is a class with more sizes.
 */
public enum AdSize {
    BANNER_HEIGHT_90
}
