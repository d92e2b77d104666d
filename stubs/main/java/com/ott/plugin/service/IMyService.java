/*
 * Stand-in for the box's order plugin interface (outside code, not served by any registry):
 * the interface the plugin publishes to AIDL clients, bound with the action
 * "com.ott.plugin.service.IMyService". Written from this project's callers; only the calls it makes.
 */
package com.ott.plugin.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IMyService extends IInterface {

	/** Operator authentication: JSON with RESULT ("0" on success), MESSAGE, CLIENTID, ACCOUNT, USERTOKEN, PRODUCTLIST, AREA. */
	String authentication() throws RemoteException;

	/** Value-added (monthly) order: JSON with RESULT and MESSAGE. */
	String valueAddedOrder(Map params) throws RemoteException;

	abstract class Stub extends Binder implements IMyService {
		private static final String DESCRIPTOR = "com.ott.plugin.service.IMyService";
		static final int TRANSACTION_authentication = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_valueAddedOrder = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMyService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMyService ? (IMyService) local : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_authentication || code == TRANSACTION_valueAddedOrder) {
				data.enforceInterface(DESCRIPTOR);
				String result = code == TRANSACTION_authentication ? authentication()
						: valueAddedOrder(data.readHashMap(getClass().getClassLoader()));
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMyService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String authentication() throws RemoteException {
				return call(TRANSACTION_authentication, null);
			}

			@Override
			public String valueAddedOrder(Map params) throws RemoteException {
				return call(TRANSACTION_valueAddedOrder, params);
			}

			private String call(int code, Map params) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (code == TRANSACTION_valueAddedOrder) {
						data.writeMap(params);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
