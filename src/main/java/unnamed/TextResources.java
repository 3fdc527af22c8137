/*
 * Holds constant Chinese user-interface text as string arrays on an interface: menu labels,
 * paid-offer prompts, skill and upgrade descriptions, promoted games, about lines and intro lines.
 * Most arrays are literal initialisers; aboutTexts is filled by calling a static method when the
 * interface is initialised. The skill and upgrade strings carry the literal tokens value1, value2
 * and value3 in place of numbers.
 */
package unnamed;

public interface TextResources {
    /**
     * The two-character labels have spaces between their characters, which spreads them to roughly
     * the width of the four-character labels.
     */
    public static final String[] menuItems = {
        "开始游戏",
        "继续游戏",
        "无限模式",
        "更多游戏",
        "设        置",
        "帮        助",
        "关        于",
        "退        出"
    };
    
    /**
     * Each non-empty entry describes a paid offer with its coin bonus, its price and how many text
     * messages it sends.
     */
    public static final String[] tipTexts = {
        "", 
        "隐藏的秘密是什么呢？是否能帮助通过以后的关卡呢？现在开通全部关卡，即可探听到重要情报，并且开启无限模式，附赠1000金币。只需信息费4元，需发送2条短信，每条2元，不含通信费。", 
        "如何在凶险频出的世界里保护自己，开启护盾保护自己，拥有三次护身机会，让你在起跑线上就遥遥领先其他人，购买赠送500金币，只需信息费2元，需发送1条短信，每条2元，不含通信费。", 
        "想遥遥领先别人的分数吗？更多积分就代表更多的利润，开启双倍积分，使你切水果的分数成倍增加，而且还赠送500金币。只需信息费2元，需发送1条短信，每条2元，不含通信费。", 
        "钱不是万能的，没钱是万万不能的。现在购买不但立即获得1000金币，还额外赠送1000金币，还等什么，机会难得，赶快出手。只需信息费2元，需发送1条短信，每条2元，不含通信费。", 
        "忍者不小心摔落前功尽弃，使用忍术天遁，重新飞入蓝天，如旋风一般吸引周围的水果，超级忍术每捆10个，额外赠送500金币。只需信息费2元，需发送1条短信，每条2元，不含通信费。"
    };
    
    /**
     * The seven entries name a duration only through the literal token value1 followed by the word
     * for seconds.
     */
    public static final String[] skillTexts = {
        "火球冲刺向上飞行value1秒。", 
        "飞鞋跳跃高度增加持续value1秒。", 
        "缓慢下降安全第一持续value1秒。", 
        "水果磁铁吸引水果持续value1秒。", 
        "风筝借力扶摇直上持续value1秒。", 
        "旋风十字切水果持续value1秒。", 
        "复活冲天持续value1秒。"
    };
    
    /**
     * Seven entries, one per skill in skillTexts order; value3 marks the new duration in seconds
     * and value2 the coin cost.
     */
    public static final String[] upgradeTexts = {
        "飞行增加为value3秒，花费金币value2是否升级？", 
        "高跳持续增加为value3秒，花费金币value2是否升级？", 
        "速度变慢增加为value3秒，花费金币value2是否升级？", 
        "吸收水果增加为value3秒，花费金币value2是否升级？", 
        "飞行增加为value3秒，花费金币value2是否升级？", 
        "旋转切水果增加为value3秒，花费金币value2是否升级？", 
        "忍术爆发增加为value3秒，花费金币value2是否升级？"
    };
    
    /**
     * The four titles line up by index with the four descriptions in gameDescriptions.
     */
    public static final String[] gameTitles = {
        "开心MM聚会台球",
        "三国奇侠之赵云传",
        "反恐精英-装甲核心",
        "石器时代-驯龙高手"
    };
    
    /**
     * Each description ends with a note that the download is free, not counting communication
     * fees.
     */
    public static final String[] gameDescriptions = {
        "热带比基尼美女带领你体验激情四射的碰撞- DC超华丽3D台球。（免费下载，不含通信费）",
        "惊世极品三国新系列震撼出击。华丽战斗，无双手感，组合技能横扫万马千军，不仅爆笑而又奇幻的给力剧情完美结合。技能修炼，神兵无双，挑战超爽的游戏时间，最精彩的游戏等待着最欣赏的你。（免费下载，不含通信费）",
        "年度反恐战争火爆大戏，顶级投资带来震撼享受，在丰富曲折的剧情中，握起手中的操作杆，开火击破敌军吧。（免费下载，不含通信费）",
        "同样给力官方正版，品质保证！独有的宠物结婚系统带给你不一样的游戏体验。现在就免费下载，为宠物GG和MM，主持一场盛大的婚礼进行曲吧。（免费下载，不含通信费）"
    };
    
    /**
     * Filled once during interface initialisation by calling initAboutTexts.
     */
    public static final String[] aboutTexts = initAboutTexts();
    
    /**
     * Text is pre-broken into short lines, and empty strings separate the game intro, control and
     * tip sections.
     */
    public static final String[] introTexts = {
        "<游戏简介>",
        "忍者考试即将开始",
        "，龙二能否闯过重",
        "重难关通过考试，",
        "成功与否尽在你的",
        "手中。",
        "",
        "<操作说明>",
        "人物移动：",
        "方向键左/右",
        "或4/6键",
        "打开菜单：",
        "左软键",
        "取消/暂停：",
        "右软键",
        "",
        "<温馨提示>",
        "手机来短信之后，",
        "某些机型需要在设",
        "置界面重新开启游",
        "戏声音。"
    };

    /**
     * Builds a new array on each call, with every line kept short and dashes marking headings.
     */
    static String[] initAboutTexts() {
        return new String[] {
            "-游戏名称-",
            "影之传说-疾风忍者",
            "-发行商-",
            "示例游戏发行",
            "网络服务中心",
            "-客服电话-",
            "000-55501234",
            "-客服邮箱-",
            "kefu@service.example",
            "-供应商信息-",
            "示例数码娱乐",
            "软件开发中心",
            "为影之传说--",
            "疾风忍者游戏",
            "的软件著作权",
            "人。示例数码",
            "娱乐软件开发",
            "中心授权示例",
            "无线网络通信",
            "服务运营中心",
            "在中国大陆从",
            "事本游戏的商",
            "业运营。示例",
            "数码娱乐软件",
            "开发中心同时",
            "负责处理本游",
            "戏运营的相关",
            "客户服务及技",
            "术支持。"
        };
    }
}
