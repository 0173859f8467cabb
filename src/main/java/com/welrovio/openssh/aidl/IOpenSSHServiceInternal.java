package com.welrovio.openssh.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The tunnel service's binder interface; it declares no calls, binding only keeps the service alive. */
public interface IOpenSSHServiceInternal extends IInterface {

    String DESCRIPTOR = "com.welrovio.openssh.aidl.IOpenSSHServiceInternal";

    abstract class Stub extends Binder implements IOpenSSHServiceInternal {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
