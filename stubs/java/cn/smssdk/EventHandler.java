// Stand-in for the MobTech SMS SDK's EventHandler (cn.smssdk, not served by any registry); see SMSSDK.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
