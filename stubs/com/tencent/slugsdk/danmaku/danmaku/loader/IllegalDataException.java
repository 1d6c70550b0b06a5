// Stand-in for the bullet-comment (danmaku) renderer library, which no registry serves.
package com.tencent.slugsdk.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
}
