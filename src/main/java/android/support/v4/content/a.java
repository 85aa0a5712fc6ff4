package android.support.v4.content;

/** ContextCompat under the name that android.support.v4.a.a extends. */
public class a extends ContextCompat {
}
