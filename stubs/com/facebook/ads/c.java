// Stand-in for Facebook Audience Network's AdError under its obfuscated name (com.facebook.ads.c);
// b() is the error message.
package com.facebook.ads;

public class c {
    private final String message;

    public c(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
