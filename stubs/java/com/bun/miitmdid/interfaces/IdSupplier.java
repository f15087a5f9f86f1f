/*
 * Stand-in for the MSA (移动安全联盟) OAID SDK interface com.bun.miitmdid.interfaces.IdSupplier: the device
 * identifiers handed to IIdentifierListener.OnSupport.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
