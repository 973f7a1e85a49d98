/*
 * Holds a single needUpload string, kept as text rather than a boolean.
 */
package com.selnotra.godargo.bean.wrap;

public class Others {
    public String needUpload;
}
