/*
 * Serializable class with no fields or methods of its own.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
}
