/*
 * Wraps one native script VM, identified by the int id that PxEmbedNative.ScriptVMCreate returns.
 * Init creates the VM only while the id is 0 or negative, and Destroy resets it to 0, so the VM
 * can be created again after Destroy. Every other method checks for a positive id and then
 * forwards to the matching PxEmbedNative call. When no VM exists they return -1, an empty string
 * or false, and all of them except Tick also log an error.
 */
package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxVm {

	/**
	 * A value of 0 or below means no VM exists. If ScriptVMCreate returns such a value, a later
	 * Init call simply tries to create the VM again.
	 */
	private int mIntPxVmId=0;
	private IPxVmListener mIPxVmListener=null;

	/**
	 * Same as the three-argument Init, with core sync passed as false.
	 */
	public void Init(boolean bIsUseOpengl120,int nSplitPrefix) {
		// The current listener is captured here, at creation time.
		if (mIntPxVmId<=0)
			mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, bIsUseOpengl120,false,nSplitPrefix);
	}
	
	public void Init(boolean bIsUseOpengl120,boolean bIsCoreSync,int nSplitPrefix) {
		if (mIntPxVmId<=0)
			mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, bIsUseOpengl120,bIsCoreSync,nSplitPrefix);
	}	
	
	/**
	 * Unlike the other guarded calls, this returns -1 without logging when there is no VM.
	 */
	public int Tick() {
		int nRet = -1;
		if (mIntPxVmId>0) {
			nRet = PxEmbedNative.ScriptVMFrameTick(mIntPxVmId);
		}
		return nRet;
	}
	
	public int DoBuffer(byte[] buffer,String strScriptName,boolean bIsEnableProf,int nSplitPrefix) {
		int nRet = -1;
		if (mIntPxVmId > 0) {
			nRet = PxEmbedNative.ScriptVMDoBuffer(mIntPxVmId, buffer, strScriptName, bIsEnableProf, nSplitPrefix);
		} else {
			PxLog.Error("PxVm DoBuffer vm not init!!!!!");
		}
		return nRet;
	}

	public int DoFile(String strFileName,int nSplitPrefix) {
		int nRet = -1;
		if (mIntPxVmId > 0) {
			nRet = PxEmbedNative.ScriptVMDoFile(mIntPxVmId, strFileName,nSplitPrefix);
		} else {
			PxLog.Error("PxVm DoFile vm not init!!!!!");
		}
		return nRet;
	}
	
	/**
	 * The id is left unchanged here, so later calls still reach the native side. Init will not
	 * create a new VM until Destroy has run.
	 */
	public int Close(int nSplitPrefix) {
		int nRet = -1;
		if (mIntPxVmId>0) {
		    nRet = PxEmbedNative.ScriptVMFrameClose(mIntPxVmId,nSplitPrefix);			
		} else {
			PxLog.Error("PxVm Close vm not init!!!!!");
		}
		return nRet;
	}
	
	public int Destroy(int nSplitPrefix) {
		int nRet = -1;
		if (mIntPxVmId>0) {
			nRet = PxEmbedNative.ScriptVMDestroy(mIntPxVmId,nSplitPrefix);
			// Clearing the id makes every later call fail fast, and lets Init create a fresh VM.
			mIntPxVmId = 0;
		} else {
			PxLog.Error("PxVm Destroy vm not init!!!!!");
		}
		return nRet;
	}
	
	public int PostMessage(String sMessage) {
		if (mIntPxVmId > 0) {			
			// The third argument is this VM's own id, in the slot where the other overload passes
			// nImmediatelySplitPrefix.
			return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, sMessage,mIntPxVmId);
		} else {
			PxLog.Error("PxVm PostMessage vm not init!!!!!");
		}
		return -1;
	}

	public int PostMessage(String sMessage, int nImmediatelySplitPrefix) {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, sMessage, nImmediatelySplitPrefix);
		} else {
			PxLog.Error("PxVm PostMessage vm not init!!!!!");
		}
		return -1;
	}

	public int PostMessageThreadSafe(String sMessage) {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, sMessage, mIntPxVmId);
		} else {
			PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
		}
		return -1;
	}

	public int PostMessageThreadSafe(String sMessage, int nImmediatelySplitPrefix) {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, sMessage, nImmediatelySplitPrefix);
		} else {
			PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
		}
		return -1;
	}

	public String SendMessage(String sMessage,int nImmediatelySplitPrefix) {
		if (mIntPxVmId > 0) {
			// The target id defaults to this VM's own id. For example, with id 5 this is the same
			// as SendMessage(msg, 5, prefix).
			return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, sMessage,mIntPxVmId,nImmediatelySplitPrefix);
		} else {
			PxLog.Error("PxVm SendMessage vm not init!!!!!");
		}
		return "";
	}

	public String SendMessage(String sMessage,int nTargetId,int nImmediatelySplitPrefix) {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, sMessage,nTargetId,nImmediatelySplitPrefix);
		} else {
			PxLog.Error("PxVm SendMessage vm not init!!!!!");
		}
		return "";
	}
	
	public String SendMessageSafeThread(String sMessage,int nImmediatelySplitPrefix) {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, sMessage,mIntPxVmId,nImmediatelySplitPrefix);
		} else {
			PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
		}
		return "";
	}

	public String SendMessageSafeThread(String sMessage,int nTargetId,int nImmediatelySplitPrefix) {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, sMessage,nTargetId,nImmediatelySplitPrefix);
		} else {
			PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
		}
		return "";
	}
	
	public int VmId() {
		return mIntPxVmId;
	}

	/**
	 * The field is only read by Init, so a listener set after Init does not reach the native VM.
	 */
	public void SetPxVmListener(IPxVmListener iCallBack) {
		mIPxVmListener = iCallBack;
	}
	
	public boolean AttachCurrentThread() {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMAttachCurrentThread(mIntPxVmId);
		} else {
			PxLog.Error("PxVm AttachCurrentThread vm not init!!!!!");
		}
		return false;
	}

	public boolean DetachCurrentThread() {
		if (mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMDetachCurrentThread(mIntPxVmId);
		} else {
			PxLog.Error("PxVm DetachCurrentThread vm not init!!!!!");
		}
		return false;
	}
}
