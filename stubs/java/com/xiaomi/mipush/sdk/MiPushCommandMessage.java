// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served): there is no MiPush service
// here, so no such message is ever made by it (only the members the app uses).
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a MiPush command such as "register".
 */
public class MiPushCommandMessage {

	private final String command;
	private final long resultCode;
	private final List<String> commandArguments;

	public MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
		this.command = command;
		this.resultCode = resultCode;
		this.commandArguments = new ArrayList<String>(commandArguments);
	}

	public String getCommand() {
		return command;
	}

	/**
	 * 0 on success.
	 */
	public long getResultCode() {
		return resultCode;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}
}
