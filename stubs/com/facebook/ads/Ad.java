// Stand-in for the Audience Network ad service, which can't be had here: an ad that the stand-ins hand back.
package com.facebook.ads;

/**
 * The real Audience Network Ad also declares destroy and getPlacementId; this stub declares
 * nothing.
 */
public interface Ad {
}
