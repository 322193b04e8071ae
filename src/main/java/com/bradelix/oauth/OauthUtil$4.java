/*
 * A thread that sends the given address with the owner's params map, read when run executes rather
 * than at construction; exceptions are only printed.
 */
package com.bradelix.oauth;

import com.bradelix.utils.HttpUtil2;

// Sends a keep-alive request with the owner's current parameters
class OauthUtil$4 extends Thread
{

	OauthUtil$4(OauthUtil oauthUtil, String keepalive)
	{
		super();
		this.oauthUtil = oauthUtil;
		this.keepalive = keepalive;
	}
	@Override
    public void run(){
        try {
        	HttpUtil2.request(keepalive, oauthUtil.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	private final OauthUtil oauthUtil;
	private final String keepalive;
}
