/* Stand-in for the container: an event that the container hands to a component. */
package com.cydara.cueme.im;

public class IMEvent {

	private final String mType_;
	private final String mTarget_;
	private final Object mData_;

	public IMEvent(String pType, String pTarget, Object pData) {
		mType_ = pType;
		mTarget_ = pTarget;
		mData_ = pData;
	}

	public String getTypeStr() {
		return mType_;
	}

	public String getTarget() {
		return mTarget_;
	}

	public Object getData() {
		return mData_;
	}

	public String toString() {
		return mType_ + " target=" + mTarget_ + " data=" + mData_;
	}
}
