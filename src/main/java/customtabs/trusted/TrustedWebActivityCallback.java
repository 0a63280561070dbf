/*
 * Binder interface for a trusted web activity callback, using the usual local/remote split.
 * asInterface hands back the in-process implementation when the binder has one under the interface
 * descriptor, and otherwise wraps the binder in a Proxy. The Proxy only returns its binder and
 * declares no transaction methods.
 */
package customtabs.trusted;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface TrustedWebActivityCallback extends IInterface {

    public static abstract class Stub extends Binder implements TrustedWebActivityCallback {
        public Stub() {
            super();
        }
        
        public static TrustedWebActivityCallback asInterface(IBinder binder) {
            TrustedWebActivityCallback trustedWebActivityCallback = null;
            if (binder != null) {
                // queryLocalInterface returns an object only when the implementation lives in this
                // process under this descriptor; for a remote binder it gives null.
                IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.trusted.ITrustedWebActivityCallback");
                if ((iInterface != null) && ((iInterface instanceof TrustedWebActivityCallback))) {
                    trustedWebActivityCallback = (TrustedWebActivityCallback) iInterface;
                    return trustedWebActivityCallback;
                }
                // Remote binders, or local ones of another type, are wrapped so callers still get
                // this interface.
                trustedWebActivityCallback = new TrustedWebActivityCallback.Stub.Proxy(binder);
            }
            return trustedWebActivityCallback;
        }
        
        private static class Proxy implements TrustedWebActivityCallback {
            private IBinder remote;
            
            Proxy(IBinder binder) {
                
                super();
                this.remote = binder;
            }
            
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
