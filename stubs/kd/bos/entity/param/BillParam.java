// Stand-in for the platform's BillParam: a bill's parameters as read by ParameterHelper (here the mobile lookup list setting).
package kd.bos.entity.param;

public class BillParam {
    private MobileListF7Config mobileListF7Config = new MobileListF7Config();

    /** Never null: a bill without the setting has it switched off. */
    public MobileListF7Config getMobileListF7Config() {
        return mobileListF7Config;
    }

    public void setMobileListF7Config(MobileListF7Config mobileListF7Config) {
        this.mobileListF7Config = mobileListF7Config == null ? new MobileListF7Config() : mobileListF7Config;
    }
}
