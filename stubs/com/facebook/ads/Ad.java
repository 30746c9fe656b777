// Stand-in for Facebook Audience Network's Ad (com.facebook.ads.Ad): the ad that a listener is
// told about. The ad network is not rebuilt.
package com.facebook.ads;

public interface Ad {
}
