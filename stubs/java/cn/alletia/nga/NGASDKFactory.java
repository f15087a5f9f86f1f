// Stand-in for cn.alletia.nga.NGASDKFactory of the NGA (UC) ad SDK, an outside ad service that cannot be had:
// hands out the single NGASDK stand-in.
package cn.alletia.nga;

public class NGASDKFactory {

    private static final NGASDK SDK = new NGASDK();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
