// Stand-in for Facebook Audience Network's Ad under its obfuscated name (com.facebook.ads.a_2),
// as the callers of the obfuscated listener d name it. The ad network is not rebuilt.
package com.facebook.ads;

public interface a_2 {
}
