// Stand-in for the Vungle SDK ad settings: keeps what the app sets.
package com.vungle.publisher;

public class AdConfig
{
	public boolean incentivized;
	public String incentivizedUserId;

	public void setIncentivized(boolean value)
	{
		incentivized = value;
	}

	public void setIncentivizedUserId(String userId)
	{
		incentivizedUserId = userId;
	}
}
