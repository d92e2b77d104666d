/*
 * Stand-in for the box market's update service interface (outside code, not served by any registry):
 * the interface the market publishes to AIDL clients, bound with the action
 * "com.ihome.android.market2.aidl.AppOperateAidl". Written from this project's callers; only the calls it makes.
 */
package com.ihome.android.market2.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppOperateAidl extends IInterface {

	/** Whether the market holds a newer version of the package. */
	boolean appUpdateCheck(String packageName) throws RemoteException;

	/** Updates the package: JSON whose "description" tells the result. */
	String appOperate(String packageName) throws RemoteException;

	abstract class Stub extends Binder implements AppOperateAidl {
		private static final String DESCRIPTOR = "com.ihome.android.market2.aidl.AppOperateAidl";
		static final int TRANSACTION_appUpdateCheck = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_appOperate = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static AppOperateAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof AppOperateAidl ? (AppOperateAidl) local : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_appUpdateCheck || code == TRANSACTION_appOperate) {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				reply.writeNoException();
				if (code == TRANSACTION_appUpdateCheck) {
					reply.writeInt(appUpdateCheck(packageName) ? 1 : 0);
				} else {
					reply.writeString(appOperate(packageName));
				}
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AppOperateAidl {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean appUpdateCheck(String packageName) throws RemoteException {
				Parcel reply = call(TRANSACTION_appUpdateCheck, packageName);
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public String appOperate(String packageName) throws RemoteException {
				Parcel reply = call(TRANSACTION_appOperate, packageName);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			private Parcel call(int code, String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}
		}
	}
}
