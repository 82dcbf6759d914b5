/** Stand-in for Adjust's attribution: campaign, creative and adid. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String campaign;
    public String creative;
    public String adid;
}
