/*
 * Builds request URLs for the backend by appending fixed paths to DOMAIN, which ends in '/', so
 * every path is written without a leading slash. Methods that take an id or phone number splice it
 * straight into the path by string concatenation, with no encoding. A null argument therefore
 * becomes the literal text "null", except in getAddressUrl, which drops the segment.
 */
package com.garnero.dida.utils;

/**
 * 服务器请求接口地址
 */
public class Urls {
    /**
     * 域名地址
     */
    public static final String DOMAIN = "https://app.shop-backend.example/";
    /*
     * 首页菜单列表
     */
    public static String getCategoryListUrl() {
        // Returns the full category list, unlike the showcase/top variants below.
        return DOMAIN + "good/categories";
    }

    /*
     * 首页菜单列表第一层
     */
    public static String getCategoryListByHomeUrl() {
        // Returns the same path as getCategoryTopUrl, so either gives the top-level menu.
        return DOMAIN + "good/categories/showcase/top";
    }

    /*
     * 具体的菜单下的商品列表
     */
    public static String getProductsByCategoryUrl() {
        // The category filter is not part of this path.
        return DOMAIN + "customer/materials";
    }

    /*
     * 首页的商品列表
     */
    public static String getProductsByHomeUrl() {
        // Differs from getHotSellUrl, which ends in showcase/top rather than showcase/hotSell.
        return DOMAIN + "good/materials/showcase/hotSell";
    }

    /*
     * 商品详情数据
     *
     * @pid 商品ID
     */
    public static String getProductDetailByGoodUrl(String pid) {
        // pid becomes the last segment, so pid "42" gives DOMAIN + "customer/good/42".
        String url = DOMAIN + "customer/good/" + pid;
        return url;
    }

    /*
     * 商品详情数据
     *
     * @pid 商品ID
     */
    public static String getProductDetailUrl(String pid) {
        // Uses the singular "material" segment where getProductDetailByGoodUrl uses "good"; both
        // take the id as the last segment.
        String url = DOMAIN + "customer/material/" + pid;
        return url;
    }

    /*
	 * 菜单的顶层列表
	 */
    public static String getCategoryTopUrl() {
        return DOMAIN + "good/categories/showcase/top";
    }
    /*
	 * 热销
	 */

    public static String getHotSellUrl() {
        return DOMAIN + "good/materials/showcase/top";
    }

    /*
	 * 新品
	 */
    public static String getNewArrivalUrl() {
        return DOMAIN + "good/materials/showcase/newArrival";
    }

    /*
	 * 验证码
	 * 
	 * @mobile 电话号码
	 */
    public static String getCodelUrl(String mobile) {
        // The phone number becomes the last path segment after mobile/verifytext/.
        String url = DOMAIN + "mobile/verifytext/" + mobile;
        return url;
    }

    /*
	 * 注册
	 */

    public static String getRegisterUrl() {
        return DOMAIN + "customer/register";
    }

    /*
	 * 忘记密码（更新密码）
	 */

    public static String getForgetPwdUrl() {
        return DOMAIN + "customer/forgetpwd";
    }

    /*
	 * 验证码验证
	 */

    public static String getVerifyUrl() {
        return DOMAIN + "customer/verify/text";
    }

    /*
	 * 登录接口
	 */

    public static String getLoginUrl() {
        return DOMAIN + "customer/signin";
    }

    /*
	 * 设备登录接口
	 */

    public static String getLoginDeviceUrl() {
        // The device sign-in path extends getLoginUrl's customer/signin with /device.
        return DOMAIN + "customer/signin/device";
    }

    /*
	 * 平台配置
	 * 
	 */
    public static String getPlatformSettingUrl() {
        return DOMAIN + "platform/settings";
    }

    /*
	 * 正在直播列表
	 * 
	 */
    public static String getLiveOnUrl() {
        return DOMAIN + "customer/lvbs";
    }
    /*
	 * 直播已录制列表
	 * 
	 */
    public static String getLiveVodsUrl() {
        return DOMAIN + "customer/vods";
    }
    /*
	 * 直播主播信息
	 * 
	 */
    public static String getLiveDetailUrl(String _id) {
        // The anchor id is appended after customer/lvb/anchor/.
        String url = DOMAIN + "customer/lvb/anchor/" + _id;
        return url;
    }

    /*
	 * 我的关注列表
	 * 
	 */
    public static String getMyFollowsUrl() {
        // Uses the plural "interactions" path; getInterestAnchorUrl uses the singular
        // "interaction" with the same interest/anchor suffix.
        return DOMAIN + "customer/interactions/interest/anchor";
    }

    /*
     * 直播轮换图（直播界面）
     *
     */
    public static String getLiveBannerUrl() {
        return DOMAIN + "common/sliders/homeGuide";
    }

    /*
     * 商城轮换图
     *
     */
    public static String getShopBannerUrl() {
        return DOMAIN + "common/sliders/mallGuide";
    }

    /*
	 * 地址列表
	 */
    public static String getAddsUrl() {
        // Returns the same path as getAddressesUrl.
        return DOMAIN + "customer/addresses";
    }

    /*
	 * 新增或修改地址
	 * 
	 */
    public static String getModifyAddUrl() {
        // Returns the same path as getAddressUrl(null).
        return DOMAIN + "customer/address";
    }

    /*
	 * 订单信息
	 * 
	 */
    public static String getOrdersUrl() {
        return DOMAIN + "customer/orders";
    }

    /*
	 * 意见反馈
	 * 
	 */
    public static String getFeedbackUrl() {
        return DOMAIN + "common/feedback";
    }

    /*
	 * 执行互动／用户关注主播
	 */
    public static String getInterestAnchorUrl() {
        // Uses the singular "interaction" segment, which sets it apart from getMyFollowsUrl's list
        // path.
        return DOMAIN + "customer/interaction/interest/anchor";
    }
    /*
	 * 鲜花列表
	 */
    public static String getGiftsUrl() {
        return DOMAIN + "common/presents/flower";
    }
    /*
	 * 执行互动／赠送礼物
	 */
    public static String getGiftUrl() {
        return DOMAIN + "customer/interaction/consume/present";
    }
    /*
     * 执行互动／发送弹幕
     */
    public static String getDanmuUrl() {
        return DOMAIN + "customer/interaction/consume/barrage";
    }
    /*
	 * 执行互动／收藏商品
	 */
    public static String getFavoriteUrl() {
        // The singular path is documented as performing the favorite; getFavoritesUrl uses the
        // plural form for the list.
        return DOMAIN + "customer/interaction/favorite/material";
    }
    /*
	 * 查询互动／用户收藏商品列表
	 */
    public static String getFavoritesUrl() {
        return DOMAIN + "customer/interactions/favorite/material";
    }
    /*
	 * 用户信息资料
	 */
    public static String getAccountProfileUrl() {
        return DOMAIN + "customer/profile";
    }

    /*
	 * 地址管理
	 * @id 地址id，为null时不拼接
	 */
    public static String getAddressUrl(String id) {
        // Starts empty so that a null id leaves the path at customer/address; a non-null id adds
        // "/" + id, so "7" gives customer/address/7.
        String _id="";
        if(id!=null)
            _id="/"+id;
        String url = DOMAIN + "customer/address"+_id;
        return url;
    }
    /*
	 * 地址列表
	 */
    public static String getAddressesUrl() {
        return DOMAIN + "customer/addresses";
    }
    /*
	 * 用户充值套餐
	 */
    public static String getTopUpProductUrl() {
        return DOMAIN + "common/presents/prepaid";
    }
    /*
	 * 执行财务／用户预付款(充值)
	 */
    public static String getTopUpUrl() {
        return DOMAIN + "customer/prepayment";
    }
    /*
	 * 执行订单／用户支付金额
	 */
    public static String getBuyUrl(String _id) {
        // The order id becomes the last segment under customer/order/prepay/.
        String url = DOMAIN + "customer/order/prepay/" + _id;
        return url;
    }
    /*
	 * 查询互动记录／用户充值记录
	 */
    public static String getTopUpDetailUrl() {
        // Top-up records are read from the consume/coin interactions path.
        return DOMAIN + "customer/interactions/consume/coin";
    }
    /*
	 * 查询礼品发送记录
	 */
    public static String getConsumeUrl() {
        // Falls under statistic/ rather than customer/.
        return DOMAIN + "statistic/interactions/consume/present";
    }
    /*
     * 查询商品加入购物车记录
     */
    public static String getShoppingCartUrl() {
        return DOMAIN + "customer/shoppingcart";
    }
    /*
     * 查询商品历史记录
     */
    public static String getShoppingHistoryUrl() {
        return DOMAIN + "customer/history/materials";
    }
    /*
     * 查询商品加入购物车记录
     */
    public static String getShoppingCartUrl(String gid,String pid) {
        // This overload addresses one cart entry with two segments, gid then pid; gid "a" and pid
        // "b" give customer/shoppingcart/a/b.
        String url = DOMAIN + "customer/shoppingcart/"+gid+"/"+pid;
        return url;
    }
    /*
     * 删除历史记录
     */
    public static String getDelHistoryUrl() {
        // History deletion goes through a blacklist path rather than customer/history.
        return DOMAIN + "customer/blacklist/material";
    }
    /*
     * 准备订单
     */
    public static String getOrderPrepareUrl() {
        return DOMAIN + "customer/order/prepare";
    }
    /*
     * 订单接口
     */
    public static String getOrderUrl() {
        return DOMAIN + "customer/order";
    }
    /*
     * 取消订单
     */
    public static String getOrderCancelUrl() {
        return DOMAIN + "customer/order/cancel";
    }
    /*
     * 执行订单／创建订单
     */
    public static String getOrderCreateUrl() {
        return DOMAIN + "customer/order/create";
    }
    /*
     * 执行订单/ 完成订单
     */
    public static String getOrderOverUrl(String _id) {
        // The order id follows receive/, which the comment calls completing the order.
        String url = DOMAIN + "customer/order/receive/" + _id;
        return url;
    }
    /*
     * 执行订单/ 退款
     */
    public static String getOrderRefundUrl(String _id) {
        String url = DOMAIN + "customer/order/refund/" + _id;
        return url;
    }
    /*
     * 撤销退单
     */
    public static String getOrderRefundCancelUrl(String _id) {
        // Uses the refundorder resource, not order, with cancel/ before the id.
        String url = DOMAIN + "customer/refundorder/cancel/" + _id;
        return url;
    }
    /*
     * 用户退单列表
     */
    public static String getOrderRefundsUrl() {
        return DOMAIN + "customer/refundorders";
    }
    /*
     * 用户退货
     */
    public static String getOrderRefundKuaidiUrl(String _id) {
        // The refund id follows refundorder/delivery/.
        String url = DOMAIN + "customer/refundorder/delivery/" + _id;
        return url;
    }
    /*
     * 退单详情
     */
    public static String getOrderRefundDetailUrl(String _id) {
        String url = DOMAIN + "customer/refundorder/" + _id;
        return url;
    }
    /*
     * 查询物流轨迹列表
     */
    public static String getOrderExpresslUrl(String _id) {
        // The express tracking path sits outside customer/, with the order id as the last segment.
        String url = DOMAIN + "express/order/"+_id;
        return url;
    }
    /*
     * 消息通知列表
     */
    public static String getMsgslUrl() {
        // The messages path hangs directly off DOMAIN.
        return DOMAIN + "messages";
    }
    /*
     * 查询数据字典／快递公司
     */
    public static String getExpresseslUrl(){
        return DOMAIN+"common/expresses";
    }
    /*
     * 查询互动／用户订单评论
     */
    public static String getProductCommentUrl(){
        return DOMAIN+"customer/interactions/comment/order";
    }
    /*
     * 执行互动／用户订单评论
     */
    public static String getCommentUrl(){
        return DOMAIN+"customer/interaction/comment/order";
    }

    /*
     * 是否有相关直播
     */
    public static String getZBListForProductUrl(String _id){
        // The id sits in the middle of the path, with /anchormenus appended after it.
        String url= DOMAIN+"customer/material/"+_id+"/anchormenus";
        return url;
    }
    /*
     * 查询互动／用户直播点播
     */
    public static String getVodListUrl(){
        // Uses the singular "interaction"; getVodsListUrl below uses the plural form with the same
        // comment/anchorMenu suffix.
        return DOMAIN+"customer/interaction/comment/anchorMenu";
    }

    public static String getVodsListUrl(){
        return DOMAIN+"customer/interactions/comment/anchorMenu";
    }

    /*
     * 推送令牌
     */
    public static String getTokenUrl(){
        return DOMAIN+"mobile/token";
    }
    /*
     * 用户订单统计
     */
    public static String getOrderCountUrl(){
        // Order statistics append /stat to the customer/orders list path.
        return DOMAIN+"customer/orders/stat";
    }
}
