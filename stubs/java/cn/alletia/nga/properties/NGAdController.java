// Stand-in for cn.alletia.nga.properties.NGAdController of the NGA (UC) ad SDK: a loaded ad's controller.
package cn.alletia.nga.properties;

public interface NGAdController {

    void closeAd();
}
