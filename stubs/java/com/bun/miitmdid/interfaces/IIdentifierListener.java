/*
 * Stand-in for the MSA OAID SDK callback com.bun.miitmdid.interfaces.IIdentifierListener.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
