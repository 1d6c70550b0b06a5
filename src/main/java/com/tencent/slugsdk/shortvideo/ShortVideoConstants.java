package com.tencent.slugsdk.shortvideo;

import java.util.HashMap;
import java.util.Map;

public class ShortVideoConstants {
    /**
     * The label shown for each definition name that the player reports: its own Chinese names,
     * and the codes it may report for the game's video pool.
     */
    public static final Map<String, String> QUALITY_MAP = new HashMap<>();

    static {
        for (String name : new String[]{"蓝光", "超清", "高清", "清晰", "标清", "流畅"}) {
            QUALITY_MAP.put(name, name);
        }
        QUALITY_MAP.put("fhd", "蓝光");
        QUALITY_MAP.put("shd", "超清");
        QUALITY_MAP.put("hd", "高清");
        QUALITY_MAP.put("sd", "标清");
    }
}
