/*
 * Wraps one Android spinner progress dialog: getDialog builds, shows and stores it, and dissDialog
 * dismisses the stored one, so getDialog must come first.
 */
package com.selnetro.view;

import android.app.ProgressDialog;
import android.content.Context;

public class AlertDialog
{
	private ProgressDialog m_pDialog;
	
	/**
	 * 创建并显示不可取消的progressDialog
	 * @param con
	 */
	public void getDialog(Context con)
	{
		
		m_pDialog = new ProgressDialog(con);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置转动的条
		m_pDialog.setTitle("微校君提示");
		m_pDialog.setMessage("请您稍等片刻...");
		m_pDialog.setIndeterminate(false);// 设置转动条的状态
		// The back key cannot close it, so only dissDialog does.
		m_pDialog.setCancelable(false);
		m_pDialog.show();
		
	}
	public void dissDialog()
	{
		m_pDialog.dismiss();
		
	}

	
}
