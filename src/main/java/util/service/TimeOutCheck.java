/*
 * A Runnable watchdog for one ConnectionHandler. It sleeps for a fixed time, then, if the handler
 * still reports its file flag set, closes the handler's file, input stream and socket. Each close
 * is tried separately, and a failure is printed before the next close is tried.
 */
package util.service;

import java.io.IOException;

public class TimeOutCheck implements Runnable {
	long fileTimeOut;

	private ConnectionHandler handler = null;

	/**
	 * Every branch sets 480000 ms, eight minutes, whatever the file name contains. The handler's
	 * getFile() must already return a file here.
	 */
	public TimeOutCheck(ConnectionHandler handler) {
		setHandler(handler);
		if (getHandler().getFile().getName().contains("LNT")) {
			fileTimeOut = 480000;
		} else if (getHandler().getFile().getName().contains("SEM")) {
			fileTimeOut = 480000;
		} else {
			fileTimeOut = 480000;
		}
	}

	public void run() {
		try {
			// An interrupt during this sleep ends run silently, and nothing is closed.
			Thread.sleep(fileTimeOut);
			if (getHandler().isFileFlag()) {
				System.err.println("File is Not Closed By Modem After Timeout, File is closed forcibly.....");
				try {
					getHandler().closeFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (getHandler().getInputStream() != null) {
					try {
						getHandler().getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					if (getHandler().getSocket() != null) {
						getHandler().getSocket().close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	public void setHandler(ConnectionHandler handler) {
		this.handler = handler;
	}

	public ConnectionHandler getHandler() {
		return handler;
	}
}
