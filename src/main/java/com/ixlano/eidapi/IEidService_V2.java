/*
 * Defines the cross-process contract for an eID service over Android Binder. The interface lists
 * the calls, Stub receives them in the service process, and Proxy sends them from a client. A
 * client passes the service's IBinder to Stub.asInterface, which returns either the local
 * implementation or a Proxy. Each Proxy method writes the interface token and its arguments into a
 * Parcel, sends them under a fixed transaction code, and reads back an exception header and then
 * the result. Stub.onTransact reads the same fields in the same order, calls the matching abstract
 * method and writes the reply, so both sides must agree on codes, argument order and how a
 * possibly-null EidResult is encoded.
 */
package com.ixlano.eidapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method may throw RemoteException when the call crosses processes and the binder fails;
 * EidResult returns may be null, which travels as a zero presence flag rather than as an object.
 */
public
interface IEidService_V2
  extends IInterface
{
  /**
   * Takes a long handle, the same type finishSign, finishSignEx and confirmByTui take; the boolean
   * crosses the binder as an int, where any non-zero value reads back as true.
   */
  public abstract boolean abortSign(long handle)
    throws RemoteException;
  
  public abstract EidResult applyeIDCertificate()
    throws RemoteException;
  
  public abstract boolean clear(int type)
    throws RemoteException;
  
  public abstract int confirmByTui(long handle)
    throws RemoteException;
  
  public abstract EidResult finishSign(long handle, int flags)
    throws RemoteException;
  
  /**
   * The byte array and dataLength are sent as two separate fields, so the service receives
   * dataLength exactly as the caller passed it, whatever the array's actual size.
   */
  public abstract EidResult finishSignEx(long handle, int flags, byte[] data, int dataLength)
    throws RemoteException;
  
  /**
   * Same two-field form as finishSignEx: the array and its stated length travel independently.
   */
  public abstract EidResult getNoneSecureFaceData(byte[] data, int dataLength)
    throws RemoteException;
  
  public abstract EidResult getRandomData()
    throws RemoteException;
  
  public abstract EidResult getSecureFaceData()
    throws RemoteException;
  
  public abstract int getVersion()
    throws RemoteException;
  
  public abstract EidResult geteIDDesensitizedIDData(int type)
    throws RemoteException;
  
  public abstract EidResult geteIDIDCard(int type)
    throws RemoteException;
  
  public abstract EidResult geteIDInfo()
    throws RemoteException;
  
  /**
   * The pin string is written into the request as is; a null pin is written as a null string and
   * read back as null by the service.
   */
  public abstract EidResult geteIDSecureIDData(String pin)
    throws RemoteException;
  
  public abstract int geteIDState()
    throws RemoteException;
  
  public abstract boolean haseIDCertificate()
    throws RemoteException;
  
  public abstract EidResult initSign(String content)
    throws RemoteException;
  
  public abstract EidResult installeIDCertificate(String certificate)
    throws RemoteException;
  
  /**
   * The command bytes and commandLength are marshalled separately, as in finishSignEx.
   */
  public abstract EidResult processCommand(byte[] command, int commandLength)
    throws RemoteException;
  
  /**
   * Service-side base: a subclass implements the abstract methods, and Binder calls onTransact for
   * each incoming request, which unpacks the arguments and dispatches to those methods.
   */
  public static abstract class Stub
    extends Binder
    implements IEidService_V2
  {
    private static final String DESCRIPTOR = "com.ixlano.eidapi.IEidService_V2";
    /**
     * Transaction codes, one per method and together covering 1 to 19; Proxy sends them and
     * onTransact switches on them, so a peer process holding different values would run the wrong
     * method or fall through to the default case.
     */
    static final int TRANSACTION_abortSign = 12;
    static final int TRANSACTION_applyeIDCertificate = 6;
    static final int TRANSACTION_clear = 14;
    static final int TRANSACTION_confirmByTui = 15;
    static final int TRANSACTION_finishSign = 10;
    static final int TRANSACTION_finishSignEx = 11;
    static final int TRANSACTION_getNoneSecureFaceData = 5;
    static final int TRANSACTION_getRandomData = 16;
    static final int TRANSACTION_getSecureFaceData = 4;
    static final int TRANSACTION_getVersion = 1;
    static final int TRANSACTION_geteIDDesensitizedIDData = 19;
    static final int TRANSACTION_geteIDIDCard = 13;
    static final int TRANSACTION_geteIDInfo = 8;
    static final int TRANSACTION_geteIDSecureIDData = 17;
    static final int TRANSACTION_geteIDState = 3;
    static final int TRANSACTION_haseIDCertificate = 2;
    static final int TRANSACTION_initSign = 9;
    static final int TRANSACTION_installeIDCertificate = 7;
    static final int TRANSACTION_processCommand = 18;
    
    public Stub()
    {
      // Registers this object under the descriptor, which is what lets queryLocalInterface in
      // asInterface find it when caller and service share a process.
      this.attachInterface(this, "com.ixlano.eidapi.IEidService_V2");
    }
    
    public static IEidService_V2 asInterface(IBinder binder)
    {
      // A null binder yields null rather than a Proxy, so callers must check the result before
      // use.
      if (binder == null) {
        return null;
      }
      // Returns the object registered by the Stub constructor only when the binder lives in this
      // process; calls then go straight to the implementation with no Parcel copying.
      IInterface localInterface = binder.queryLocalInterface("com.ixlano.eidapi.IEidService_V2");
      if ((localInterface != null) && ((localInterface instanceof IEidService_V2))) {
        return (IEidService_V2)localInterface;
      }
      // The binder is remote, so each call is wrapped into a transaction through Proxy.
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      // The Stub is itself the Binder, so it hands out itself.
      return this;
    }
    
    /**
     * Every case keeps one order: check the interface token, read arguments in the order Proxy
     * wrote them, call the implementation, write the no-exception header, then write the result.
     * Returning true marks the code as handled; if the implementation throws, the exception leaves
     * this method before writeNoException is reached.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Unknown codes go to Binder's own handling, which covers platform-defined codes and returns
      // false for anything else.
      default: 
        return super.onTransact(code, data, reply, flags);
      // Answers a descriptor query with the interface name; this case reads no token from data.
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.ixlano.eidapi.IEidService_V2");
        return true;
      case TRANSACTION_getVersion: 
        // enforceInterface reads the token Proxy wrote first and throws SecurityException if it
        // names another interface; it also moves the read position past the token so argument
        // reads start at the right offset.
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        int version = getVersion();
        // The header must precede the result, because Proxy's readException consumes it before
        // reading any value.
        reply.writeNoException();
        reply.writeInt(version);
        return true;
      case TRANSACTION_haseIDCertificate: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        boolean hasCertificate = haseIDCertificate();
        reply.writeNoException();
        // Booleans travel as ints: 1 for true, 0 for false.
        reply.writeInt(hasCertificate ? 1 : 0);
        return true;
      case TRANSACTION_geteIDState: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        int state = geteIDState();
        reply.writeNoException();
        reply.writeInt(state);
        return true;
      case TRANSACTION_getSecureFaceData: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        EidResult secureFaceData = getSecureFaceData();
        reply.writeNoException();
        // Nullable result: a 1 flag followed by the object's fields, or a lone 0 for null; Proxy
        // reads the flag before deciding whether to parse an object.
        if (secureFaceData != null)
        {
          reply.writeInt(1);
          // The flag tells EidResult it is being written as a method's return value.
          secureFaceData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_getNoneSecureFaceData: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // Java evaluates arguments left to right, so the byte array is read before the length int,
        // matching Proxy's write order; createByteArray gives null when a null array was sent.
        EidResult noneSecureFaceData = getNoneSecureFaceData(data.createByteArray(), data.readInt());
        reply.writeNoException();
        if (noneSecureFaceData != null)
        {
          reply.writeInt(1);
          noneSecureFaceData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_applyeIDCertificate: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        EidResult applyResult = applyeIDCertificate();
        reply.writeNoException();
        if (applyResult != null)
        {
          reply.writeInt(1);
          applyResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_installeIDCertificate: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // The certificate string is read back as Proxy wrote it, null included.
        EidResult installResult = installeIDCertificate(data.readString());
        reply.writeNoException();
        if (installResult != null)
        {
          reply.writeInt(1);
          installResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_geteIDInfo: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        EidResult info = geteIDInfo();
        reply.writeNoException();
        if (info != null)
        {
          reply.writeInt(1);
          info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_initSign: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // Reads the single content string Proxy wrote.
        EidResult initSignResult = initSign(data.readString());
        reply.writeNoException();
        if (initSignResult != null)
        {
          reply.writeInt(1);
          initSignResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_finishSign: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // Reads the long handle, then the int flags; swapping these reads would misalign every
        // field after them.
        EidResult finishSignResult = finishSign(data.readLong(), data.readInt());
        reply.writeNoException();
        if (finishSignResult != null)
        {
          reply.writeInt(1);
          finishSignResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_finishSignEx: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // Four reads in Proxy's order: handle, flags, array, length. For handle 7, flags 0 and a
        // 3-byte array, the request after the token holds the long 7, the int 0, the array with
        // its length prefix 3 and its bytes, then the separate length int.
        EidResult finishSignExResult = finishSignEx(data.readLong(), data.readInt(), data.createByteArray(), data.readInt());
        reply.writeNoException();
        if (finishSignExResult != null)
        {
          reply.writeInt(1);
          finishSignExResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_abortSign: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // The single long handle is the only argument.
        boolean aborted = abortSign(data.readLong());
        reply.writeNoException();
        reply.writeInt(aborted ? 1 : 0);
        return true;
      case TRANSACTION_geteIDIDCard: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // The int type is passed through unchanged; its meaning is left to the implementation.
        EidResult idCard = geteIDIDCard(data.readInt());
        reply.writeNoException();
        if (idCard != null)
        {
          reply.writeInt(1);
          idCard.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_clear: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // Same int-in, boolean-as-int-out form as abortSign.
        boolean cleared = clear(data.readInt());
        reply.writeNoException();
        reply.writeInt(cleared ? 1 : 0);
        return true;
      case TRANSACTION_confirmByTui: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // The int result is sent back as the implementation returned it, without interpretation.
        int confirmResult = confirmByTui(data.readLong());
        reply.writeNoException();
        reply.writeInt(confirmResult);
        return true;
      case TRANSACTION_getRandomData: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        EidResult randomData = getRandomData();
        reply.writeNoException();
        if (randomData != null)
        {
          reply.writeInt(1);
          randomData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_geteIDSecureIDData: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // The pin string is the only argument read.
        EidResult secureIDData = geteIDSecureIDData(data.readString());
        reply.writeNoException();
        if (secureIDData != null)
        {
          reply.writeInt(1);
          secureIDData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_processCommand: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // Array first, then its length, as in getNoneSecureFaceData.
        EidResult commandResult = processCommand(data.createByteArray(), data.readInt());
        reply.writeNoException();
        if (commandResult != null)
        {
          reply.writeInt(1);
          commandResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_geteIDDesensitizedIDData: 
        data.enforceInterface("com.ixlano.eidapi.IEidService_V2");
        // The int type is passed through unchanged, as in geteIDIDCard.
        EidResult desensitizedIDData = geteIDDesensitizedIDData(data.readInt());
        reply.writeNoException();
        if (desensitizedIDData != null)
        {
          reply.writeInt(1);
          desensitizedIDData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
    }
    
    /**
     * Client side: each method becomes one synchronous transaction on the wrapped remote binder,
     * and the binder is the only state kept.
     */
    private static class Proxy
      implements IEidService_V2
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public boolean abortSign(long handle)
        throws RemoteException
      {
        // Parcels come from the platform pool and are returned in finally, so they go back even
        // when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be written before any argument, since the stub's enforceInterface reads
          // it first.
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          data.writeLong(handle);
          // Flag 0 makes this a two-way call: the thread blocks until the service has written the
          // reply.
          this.mRemote.transact(Stub.TRANSACTION_abortSign, data, reply, 0);
          // Reads the header the service wrote; if the service recorded an exception instead, it
          // is rethrown here before any result is read.
          reply.readException();
          int value = reply.readInt();
          // Any non-zero int counts as true, not only 1.
          return value != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult applyeIDCertificate()
        throws RemoteException
      {
        // Stays null unless the reply's presence flag is non-zero.
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          this.mRemote.transact(Stub.TRANSACTION_applyeIDCertificate, data, reply, 0);
          reply.readException();
          // Reads the presence flag; 0 means the service returned null and nothing further is
          // read.
          if (reply.readInt() != 0) {
            // Parses the EidResult fields that follow the flag in the reply.
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public IBinder asBinder()
      {
        // Returns the remote binder rather than this Proxy, so passing the interface on to another
        // process hands over the service's binder.
        return this.mRemote;
      }
      
      public boolean clear(int type)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // The int type is the only argument after the token.
          data.writeInt(type);
          this.mRemote.transact(Stub.TRANSACTION_clear, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          return value != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int confirmByTui(long handle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          data.writeLong(handle);
          this.mRemote.transact(Stub.TRANSACTION_confirmByTui, data, reply, 0);
          reply.readException();
          // Returns the service's int as sent, with no mapping.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult finishSign(long handle, int flags)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // Write order must match the stub's reads: handle first, then flags.
          data.writeLong(handle);
          data.writeInt(flags);
          this.mRemote.transact(Stub.TRANSACTION_finishSign, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult finishSignEx(long handle, int flags, byte[] payload, int dataLength)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          data.writeLong(handle);
          data.writeInt(flags);
          // writeByteArray stores the length before the bytes and accepts null; dataLength follows
          // as its own int, matching the stub's createByteArray then readInt.
          data.writeByteArray(payload);
          data.writeInt(dataLength);
          this.mRemote.transact(Stub.TRANSACTION_finishSignEx, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        // The same string written as interface token on every call.
        return "com.ixlano.eidapi.IEidService_V2";
      }
      
      public EidResult getNoneSecureFaceData(byte[] payload, int dataLength)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // Array, then length, in the order the stub reads them.
          data.writeByteArray(payload);
          data.writeInt(dataLength);
          this.mRemote.transact(Stub.TRANSACTION_getNoneSecureFaceData, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult getRandomData()
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          this.mRemote.transact(Stub.TRANSACTION_getRandomData, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult getSecureFaceData()
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          this.mRemote.transact(Stub.TRANSACTION_getSecureFaceData, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          this.mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
          reply.readException();
          // Returns the service's version int as sent; no meaning is attached to the value here.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult geteIDDesensitizedIDData(int type)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // The int type is sent unchanged.
          data.writeInt(type);
          this.mRemote.transact(Stub.TRANSACTION_geteIDDesensitizedIDData, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult geteIDIDCard(int type)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          data.writeInt(type);
          this.mRemote.transact(Stub.TRANSACTION_geteIDIDCard, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult geteIDInfo()
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          this.mRemote.transact(Stub.TRANSACTION_geteIDInfo, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult geteIDSecureIDData(String pin)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // The pin is sent as a plain string inside the request Parcel.
          data.writeString(pin);
          this.mRemote.transact(Stub.TRANSACTION_geteIDSecureIDData, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int geteIDState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          this.mRemote.transact(Stub.TRANSACTION_geteIDState, data, reply, 0);
          reply.readException();
          // The state int is returned as sent, with no mapping to named values.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean haseIDCertificate()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          this.mRemote.transact(Stub.TRANSACTION_haseIDCertificate, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          // As in abortSign, any non-zero reply means true.
          return value != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult initSign(String content)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // The content string is the only argument.
          data.writeString(content);
          this.mRemote.transact(Stub.TRANSACTION_initSign, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult installeIDCertificate(String certificate)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // The certificate is sent as one string; null is allowed and arrives as null.
          data.writeString(certificate);
          this.mRemote.transact(Stub.TRANSACTION_installeIDCertificate, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public EidResult processCommand(byte[] command, int commandLength)
        throws RemoteException
      {
        EidResult result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixlano.eidapi.IEidService_V2");
          // Command bytes first, then commandLength, as the stub reads them.
          data.writeByteArray(command);
          data.writeInt(commandLength);
          this.mRemote.transact(Stub.TRANSACTION_processCommand, data, reply, 0);
          reply.readException();
          if (reply.readInt() != 0) {
            result = EidResult.CREATOR.createFromParcel(reply);
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
