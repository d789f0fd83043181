/*
 * Serializable pair of a contact name and phone number, both mutable.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class LinkBean(var contactName: String, var phone: String) : Serializable
