// Stand-in for Google Play services (stubs/): the account picker's Intent; its result carries AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker
{
	public static Intent newChooseAccountIntent(Account SelectedAccount, ArrayList<Account> AllowableAccounts, String[] AllowableAccountTypes, boolean bAlwaysPromptForAccount, String DescriptionOverride, String AddAccountAuthTokenType, String[] AddAccountRequiredFeatures, Bundle AddAccountOptions)
	{
		// Here only the account types reach the Intent; the real one carries every argument.
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT").putExtra("allowableAccountTypes", AllowableAccountTypes);
	}
}
