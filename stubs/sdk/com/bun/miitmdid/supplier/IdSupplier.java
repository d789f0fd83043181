/* Stand-in for the MSA OAID SDK (com.bun.miitmdid): the device ids a supported device supplies. */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    void shutDown();
}
