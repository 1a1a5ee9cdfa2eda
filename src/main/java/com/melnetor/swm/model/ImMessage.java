package com.melnetor.swm.model;

import java.io.Serializable;

/**
 * 即时消息
 */
public class ImMessage implements Serializable {
}
