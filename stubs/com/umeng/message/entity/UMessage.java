// Stand-in for the Umeng push SDK and its push service (no served version has these members):
// the parts of a pushed message that the app reads.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra;
}
