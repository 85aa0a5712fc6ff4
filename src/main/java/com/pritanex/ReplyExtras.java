/*
 * Rebuilds exceptions reported by the other side of a binder call from class names carried in a
 * Parcel. writeToParcel and readFromParcel move three strings in the same order, and the literal
 * "no exception" marks an empty slot. Reading runs throwRuntimeException and then throwError, so
 * unmarshalling through CREATOR can itself throw. Checked exceptions are raised only when a caller
 * invokes the matching throwIf method after a successful read.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

// Carries exception class names across a binder call and rethrows them when read
class ReplyExtras implements Parcelable {
    /**
     * Holds a fully qualified class name that the throwIf methods compare against; "no exception"
     * matches none of them.
     */
    private String exceptionName = "no exception";
    private String runtimeExceptionName = "no exception";
    /**
     * This field is neither written to nor read from the parcel, so a received object keeps this
     * initial value.
     */
    private String errorName = "no exception";
    private String message = "";

    ReplyExtras()
    {
    }

    private void throwError()
    {
        if (errorName.equals("no exception"))
            return;

        Log.e("Acme Driver", "preparing to throw error: " + errorName);

        Error toThrow = null;
        try {
            // Loads the class without running its static initializers. A missing class, a type
            // that is not an Error, or a failing no-argument constructor all leave toThrow null,
            // which leads to the generic Error below.
            Class<?> cType = Class.forName(errorName, false, ReplyExtras.class.getClassLoader());

            if (Error.class.isAssignableFrom(cType))
                toThrow = cType.asSubclass(Error.class).newInstance();
        } catch (Throwable e) {
            toThrow = null;
        }

        if (toThrow != null) {
            Log.e("Acme Driver", "throwing error: " + errorName);
            throw toThrow;
        }
        else {
            throw new Error("Unable to reproduce error: " + runtimeExceptionName);
        }

    }

    void throwIfNotConnected() throws ScannerNotConnectedException {
        // Matches the exact class name only, so a subclass name does not trigger this; the new
        // exception carries no message.
        if(exceptionName.equals(ScannerNotConnectedException.class.getName()))
            throw new ScannerNotConnectedException();
    }

    public static final Parcelable.Creator<ReplyExtras> CREATOR
            = new Parcelable.Creator<ReplyExtras>() {
                @Override
                public ReplyExtras createFromParcel(Parcel in) {
                    ReplyExtras result = new ReplyExtras();
                    // An exception thrown while reading propagates out of createFromParcel, so no
                    // ReplyExtras is returned.
                    result.readFromParcel(in);
                    return result;
                }

                @Override
                public ReplyExtras[] newArray(int size) {
                    return new ReplyExtras[size];
                }
            };

    public void readFromParcel(Parcel in) {
        // The read order must match writeToParcel: exception name, runtime exception name, then
        // message.
        exceptionName = in.readString();
        runtimeExceptionName = in.readString();
        message = in.readString();
        // throw exception if we can
        throwRuntimeException();
        // throw error if we can
        throwError();
    }

    void throwIfUnsupported() throws UnsupportedException {
        if(exceptionName.equals(UnsupportedException.class.getName()))
            throw new UnsupportedException();
    }

    void throwIfGeneral() throws GeneralPritanexException {
        if(exceptionName.equals(GeneralPritanexException.class.getName()))
            throw new GeneralPritanexException();
    }

    void throwIfAccessDenied() throws AccessDeniedException {
        if(exceptionName.equals(AccessDeniedException.class.getName()))
            throw new AccessDeniedException();
    }

	@Override
	public int describeContents() {
		return 0;
	}

    void throwRuntimeException()
    {
        // if there's no exception, we don't throw
        if (runtimeExceptionName.equals("no exception"))
            return;

        Log.e("Acme Driver", "preparing to throw runtime exception: " + runtimeExceptionName);

        RuntimeException toThrow = null;
        try {
            // For example, "java.lang.IllegalStateException" is instantiated through its
            // no-argument constructor and thrown. The name of a checked exception fails the
            // assignability test and yields the generic RuntimeException with that name in its
            // message.
            Class<?> cType = Class.forName(runtimeExceptionName, false, ReplyExtras.class.getClassLoader());

            if (RuntimeException.class.isAssignableFrom(cType))
                toThrow = cType.asSubclass(RuntimeException.class).newInstance();
        } catch (Throwable e) {
            toThrow = null;
        }

        if (toThrow != null) {
            Log.e("Acme Driver", "Throwing runtime exception: " + runtimeExceptionName);
            throw toThrow;
        }
        else {
            // if we could not instantiate the correct object, just use a generic runtime exception
            throw new RuntimeException("Unable to reproduce runtime exception: " + runtimeExceptionName);
        }

    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The message is restored by readFromParcel, but the rethrown exceptions are built without
        // it.
        dest.writeString(exceptionName);
        dest.writeString(runtimeExceptionName);
        dest.writeString(message);
	}
}
