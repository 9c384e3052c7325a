package com.pelronix.embedded;

///输入框类型
enum PxKeyboardType
{
	/**
	 * Opens PxFloatEditorActivity, which returns its text when closed.
	 */
	Cover,  //弹出覆盖式的原生输入框（PxSoftInputDef）

	/**
	 * Hidden field forwards every keystroke immediately.
	 */
	NoCover,    //不覆盖，使用隐藏的输入框（PxInputEditText）接收输入
}
