package com.miralor.aslfmgr.info;

import java.io.Serializable;

/**
 * One message item of an MMCInfo category; serialized along with its category.
 */
public class MicroMsgInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
