/*
 * Defines a custom permission name as a constant for Java code.
 */
package cn.pelnolia.hxqw;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN="com.xfxxx.cn.openadsdk.permission.TT_PANGOLIN";
    }
}
