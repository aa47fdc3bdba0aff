/*
 * Holds the fixed labels and numeric action codes for the game's pop-up and tab menus, grouped by
 * screen: items and equipment, quests, mail, social, team, guild, map, shop, settings, rewards and
 * character selection. Each menu is a pair of static arrays, a String array of labels and an int
 * array of codes, matched by index so the label at position i goes with the code at position i.
 * There are no methods or instance state, and the non-final public arrays can be replaced or
 * edited at runtime, with every later reader seeing the change.
 */
package com.ixvidor.view.dialog;

/**
 * Declared final with no methods, so it serves only as a holder for these static arrays and cannot
 * be subclassed.
 */
public final class MenuActions {

    // ===== Item/equipment context menu =====

    public static String[] putOnLabels = {"放上去", "查看"};
    /**
     * The view code 655400 also ends takeDownCodes and is the only entry of viewCodes, so all
     * three menus send the same code for 查看; changing it means editing each copy.
     */
    public static int[] putOnCodes = {655379, 655400};

    public static String[] takeDownLabels = {"拿下来", "查看"};
    public static int[] takeDownCodes = {655380, 655400};

    public static String[] viewLabels = {"查看"};
    public static int[] viewCodes = {655400};

    public static String[] putInLabels = {"放进去", "查看", "整理"};
    /**
     * The two container menus share 851973 for view and 851976 for 整理, and differ only in the
     * first entry: 851971 to put in versus 851970 to take out.
     */
    public static int[] putInCodes = {851971, 851973, 851976};

    public static String[] takeOutLabels = {"取出来", "查看", "整理"};
    public static int[] takeOutCodes = {851970, 851973, 851976};

    public static String[] sellLabels = {"卖出", "查看", "卖白装", "卖绿装"};
    /**
     * Codes follow label order, not numeric order: 卖白装 pairs with 786442 and 卖绿装 with 786439, so
     * reordering one array without the other swaps the two sell actions.
     */
    public static int[] sellCodes = {786435, 786437, 786442, 786439};

    public static String[] buyLabels = {"买入", "查看"};
    public static int[] buyCodes = {786434, 786437};

    public static String[] takeOffInjectLabels = {"拿下", "查看", "注入武魂", "附魔"};
    /**
     * The three take-off menus begin with the same pair, 393225 and 393229, then add either inject
     * and enchant (1048593, 1048595), the revert code 393244, or nothing.
     */
    public static int[] takeOffInjectCodes = {393225, 393229, 1048593, 1048595};

    public static String[] takeOffRevertLabels = {"拿下", "查看", "还童"};
    public static int[] takeOffRevertCodes = {393225, 393229, 393244};

    public static String[] takeOffBasicLabels = {"拿下", "查看"};
    public static int[] takeOffBasicCodes = {393225, 393229};

    public static String[] equipMenuLabels = {"装备", "查看", "还童", "整理", "移动", "丢弃"};
    /**
     * Every equip menu in this group uses 393229 for view, unlike the 655400 in the put-on menus
     * above, so the same 查看 label does not imply the same code.
     */
    public static int[] equipMenuCodes = {393224, 393229, 393244, 393239, 393220, 393222};

    public static String[] equipNoRevertLabels = {"装备", "查看", "整理", "移动", "丢弃"};
    public static int[] equipNoRevertCodes = {393224, 393229, 393239, 393220, 393222};

    public static String[] equipSimpleLabels = {"装备", "查看", "整理", "移动", "丢弃"};
    /**
     * Same five labels as equipNoRevertLabels, but only index 0 has a real code; the other four
     * slots hold -1.
     */
    public static int[] equipSimpleCodes = {1966086, -1, -1, -1, -1};

    /**
     * Matches the length of equipSimpleLabels, and its single true sits at index 0, lining up with
     * the only entry of equipSimpleCodes that is not -1.
     */
    public static boolean[] enabledFlags = new boolean[]{true, false, false, false, false};

    public static String[] equipFullLabels = {"装备", "查看", "注入武魂", "附魔", "整理", "移动", "丢弃"};
    /**
     * The equipMenu list with 还童 replaced by the inject and enchant entries, reusing their codes
     * 1048593 and 1048595 from takeOffInjectCodes.
     */
    public static int[] equipFullCodes = {393224, 393229, 1048593, 1048595, 393239, 393220, 393222};

    // ===== Item consumption =====

    public static String[] useLabels = {"使用", "查看", "整理", "移动", "拆分", "丢弃"};
    /**
     * Shares the view, sort, move and discard codes (393229, 393239, 393220, 393222) with the
     * equip menus; only 使用 393221 and 拆分 393219 are its own.
     */
    public static int[] useCodes = {393221, 393229, 393239, 393220, 393219, 393222};

    // ===== Quest =====

    public static String[] acceptQuestLabels = {"接受并寻路", "接受"};
    /**
     * Index 0 is accept-and-pathfind 983050 and index 1 plain accept 983041; questViewCodes
     * repeats both in the same order after a leading view code 983052.
     */
    public static int[] acceptQuestCodes = {983050, 983041};

    public static String[] turnInLabels = {"交任务"};
    public static int[] turnInCodes = {983042};

    public static String[] questOptionLabels = {"1、寻路", "2、详情", "3、放弃"};
    /**
     * The labels carry their own 1、2、3 numbering, so the shown numbers stay right only while the
     * array order is unchanged.
     */
    public static int[] questOptionCodes = {983049, 983046, 983043};

    public static String[] questViewLabels = {"查看", "接受并寻路", "接受"};
    public static int[] questViewCodes = {983052, 983050, 983041};

    public static String[] questTurnInLabels = {"查看", "交任务"};
    public static int[] questTurnInCodes = {983052, 983042};

    public static String[] inspectLabels = {"查看"};
    public static int[] inspectCodes = {983052};

    // ===== Mail =====

    private static int[] emptyCodes = new int[0];

    public static final String[] friendMenuLabels = {"好友列表", "编辑邮件", "发送邮件"};
    /**
     * The middle code 167837697 is also the first of mailEditCodes, and 589830 for 发送邮件 is the
     * last code of every mail menu in this group.
     */
    public static final int[] friendMenuCodes = {589848, 167837697, 589830};

    public static final String[] mailEditLabels = {"编辑邮件", "发送邮件"};
    public static final int[] mailEditCodes = {167837697, 589830};
    /**
     * An alternate code list for mailEditLabels: same length and same send code 589830, but edit
     * pairs with 167837735 instead of 167837697.
     */
    public static final int[] mailEditAltCodes = {167837735, 589830};

    public static final String[] placeItemLabels = {"放置物品", "发送邮件"};
    public static final int[] placeItemCodes = {167837698, 589830};

    public static final String[] viewItemLabels = {"查看物品", "取回物品", "发送邮件"};
    public static final int[] viewItemCodes = {589844, 167837699, 589830};

    public static final String[] skillLabels = {"技能升级", "技能详情"};
    public static final int[] skillCodes = {1179650, 1179651};

    public static final String[] playerMenuLabels = {"查看", "加为好友", "加黑名单", "邀请组队", "邀请入帮", "私聊", "交易"};
    /**
     * 393233 here recurs in the chat, team, friend, blacklist and guild menus under the labels 查看,
     * 玩家信息 and 查看装备.
     */
    public static final int[] playerMenuCodes = {393233, 1310722, 1310726, 1245185, 917509, 167837721, 655363};

    public static final String[] playerViewLabels = {"查看"};
    public static final int[] playerViewCodes = {393233};

    private static boolean[] playerFlags = new boolean[]{true, true, true, false, false, true, false};

    public static final String[] chatMenuLabels = {"私聊", "玩家信息", "邀请组队"};
    /**
     * 私聊 pairs with 167837728 here, while playerMenuCodes uses 167837721 for the same label.
     */
    public static final int[] chatMenuCodes = {167837728, 393233, 1245185};

    public static final String[] mailboxLabels = {"查看邮件", "删除邮件", "清空邮箱"};
    public static final int[] mailboxCodes = {589826, 589827, 589828};

    public static final String[] collectLabels = {"查看物品", "接收金钱", "接收所有"};
    public static final int[] collectCodes = {589837, 589838, 589845};

    public static final String[] collectAllLabels = {"接收金钱", "接收所有"};
    /**
     * collectLabels without its first entry; the two remaining codes match the last two of
     * collectCodes.
     */
    public static final int[] collectAllCodes = {589838, 589845};

    private static String[] skillLearnLabels = {"学习技能", "技能解封"};
    private static int[] skillLearnCodes = new int[2];

    private static String[] characterLabels = {"角色登录", "角色删除"};
    private static String[] characterCreateLabels = {"角色新建"};

    // ===== Social =====

    public static final String[] socialTabLabels = {
            "1.聊天频道", "2.好友", "3.婚姻", "4.结义", "5.师徒", "6.帮派",
            "7.黑名单", "8.仇人", "9.排行榜"
    };
    /**
     * Nine codes, one per tab label; the 1. to 9. prefixes are plain text and stay correct only in
     * this order.
     */
    public static final int[] socialTabCodes = {
            167837707, 167837708, 2097160, 2097174, 2162695, 167837709,
            1310725, 1310733, 167837711
    };

    public static final String[] addFriendLabels = {"添加好友", "好友列表"};
    public static final int[] addFriendCodes = {167837751, 1310721};

    public static final String[] rankLabels = {"富甲天下", "江湖资历", "嗜血杀神", "盖世无双"};
    public static final int[] rankCodes = {1507329, 1507330, 1507331, 1507332};

    // ===== Team =====

    public static final String[] teamMemberLabels = {"玩家信息", "私聊", "加为好友", "踢出队伍", "转让队长", "退出队伍"};
    /**
     * memberLeaveCodes keeps the first three codes and the leave code 1245188 but drops kick
     * 1245191 and the leader hand-over 1245192.
     */
    public static final int[] teamMemberCodes = {393233, 167837728, 1310722, 1245191, 1245192, 1245188};

    public static final String[] disbandLabels = {"退出队伍", "解散队伍"};
    public static final int[] disbandCodes = {1245188, 1245190};

    public static final String[] memberLeaveLabels = {"玩家信息", "私聊", "加为好友", "退出队伍"};
    public static final int[] memberLeaveCodes = {393233, 167837728, 1310722, 1245188};

    public static final String[] leaveTeamLabels = {"退出队伍"};
    public static final int[] leaveTeamCodes = {1245188};

    // ===== Friend/blacklist =====

    public static final String[] friendActionLabels = {"私聊", "查看装备", "邀请组队", "删除好友", "拉进黑名单"};
    public static final int[] friendActionCodes = {167837728, 393233, 1245185, 1310723, 1310728};

    public static final String[] blacklistLabels = {"查看装备", "从黑名单中移除"};
    /**
     * Removal from the blacklist is 1310727, while friendActionCodes uses 1310728 to add to it.
     */
    public static final int[] blacklistCodes = {393233, 1310727};

    // ===== Auction / bid =====

    private static String[] auctionLabels = {"查看详情", "竞标", "一口价"};
    private static int[] auctionCodes = {1441794, 1441796, 1441797};

    // ===== Guild =====

    public static final String[] guildLabels = {"帮派信息", "帮派成员", "帮派技能", "敌对帮派", "入帮审核"};
    public static final int[] guildCodes = {917516, 917518, 917669, 917671, 917522, 917508};

    public static final String[] guildAdminLabels = {"帮派信息", "帮派成员", "帮派技能", "敌对帮派", "入帮审核", "退出帮会"};
    /**
     * Six labels pair with six codes, 退出帮会 taking 917508, the code that quitGuildCodes holds
     * alone.
     */
    public static final int[] guildAdminCodes = {917516, 917518, 917669, 917671, 917522, 917508};

    public static final String[] guildRoleLabels = {"帮派信息", "帮派成员", "帮派技能", "敌对帮派", "退出帮会"};
    /**
     * The admin list without 入帮审核 and its code 917522; the remaining codes keep their order.
     */
    public static final int[] guildRoleCodes = {917516, 917518, 917669, 917671, 917508};

    public static final String[] announceLabels = {"修改公告"};
    public static final int[] announceCodes = {917519};

    public static final String[] guildOfficerLabels = {"私聊", "查看装备", "加为好友", "邀请组队", "修改级别", "移出帮会", "帮主禅让"};
    /**
     * The first four are the shared chat, view, friend and team-invite codes; the last three,
     * 917510 to 917512, belong to 修改级别, 移出帮会 and 帮主禅让.
     */
    public static final int[] guildOfficerCodes = {167837728, 393233, 1310722, 1245185, 917510, 917511, 917512};

    public static final String[] deputyLabels = {"副帮主", "帮众"};
    public static final int[] deputyCodes = {167837716, 167837720};

    public static final String[] guildMgmtLabels = {"私聊", "查看装备", "邀请组队", "加为好友", "移除帮会"};
    /**
     * Team invite 1245185 comes before add-friend 1310722 here, the reverse of guildOfficerCodes,
     * so index positions cannot be reused across guild menus.
     */
    public static final int[] guildMgmtCodes = {167837728, 393233, 1245185, 1310722, 917511};

    public static final String[] guildInviteLabels = {"私聊", "查看装备", "邀请组队", "加为好友"};
    public static final int[] guildInviteCodes = {167837728, 393233, 1245185, 1310722};

    private static String[] whisperLabels = {"私聊", "查看装备"};
    private static int[] whisperCodes = {167837728, 393233};

    public static final String[] guildChatLabels = {"私聊", "查看装备", "邀请组队", "加为好友"};
    /**
     * Same contents as guildInviteLabels and guildInviteCodes, but held in separate arrays, so
     * editing one pair leaves the other unchanged.
     */
    public static final int[] guildChatCodes = {167837728, 393233, 1245185, 1310722};

    public static final String[] quitGuildLabels = {"退出帮会"};
    public static final int[] quitGuildCodes = {917508};

    public static final String[] guildApplyLabels = {"查看帮派", "申请加入帮派"};
    public static final int[] guildApplyCodes = {917516, 917507};

    public static final String[] approveLabels = {"查看装备", "批准入帮"};
    public static final int[] approveCodes = {393233, 917515};

    // ===== Map / navigation =====

    public static final String[] mapMenuLabels = {"前往目标", "当前位置", "选择主城", "地图说明"};
    public static final int[] mapMenuCodes = {196613, 167837729, 167837730, 1572866};

    public static final String[] bidLabels = {"查看详情", "竞拍", "一口价", "刷新"};
    /**
     * Shares 1441794 for view details with revokeCodes and fixedPriceCodes; its 一口价 1441805 is
     * also the one fixedPriceCodes uses.
     */
    public static final int[] bidCodes = {1441794, 1441804, 1441805, 1441808};

    private static String[] itemViewLabels = {"查看物品"};
    private static int[] itemViewCodes = {1441801};

    public static final String[] inlayLabels = {"查看", "镶嵌"};
    /**
     * The inlay and select menus share view code 1048598, which enchantCodes also uses, and differ
     * only in the action code.
     */
    public static final int[] inlayCodes = {1048598, 1638406};

    public static final String[] selectLabels = {"查看", "选择"};
    public static final int[] selectCodes = {1048598, 1638409};

    public static final String[] mailDirectionLabels = {"邮件发送", "邮件接收"};
    public static final int[] mailDirectionCodes = {589843, 589829};

    public static final String[] activityLabels = {"自动寻路", "查看详情", "更多活动"};
    public static final int[] activityCodes = {1769476, 1769475, 1769473};

    public static final String[] worldMapLabels = {"世界地图", "NPC列表"};
    public static final int[] worldMapCodes = {167837733, 167837734};

    public static final String[] shopLabels = {"元宝商城", "我要充值", "充值记录"};
    public static final int[] shopCodes = {1900545, 1900551, 1900555};

    // ===== Settings =====

    public static final String[] settingsLabels = {
            "按键设置", "流量设置", "焦点设置",
            "聊天设置", "自动攻击设置", "功能设置"
    };
    /**
     * Index 2 (167837747) and index 4 (2031617) reappear in guideTipCodes for the matching focus
     * and auto-attack entries.
     */
    public static final int[] settingsCodes = {
            1376259, 167837744, 167837747,
            167837745, 2031617, 167837760
    };

    // ===== Confirm sub-menus =====

    public static final String[] confirmLabels = {"确定天罡", "取消"};
    /**
     * Cancel carries -1 instead of an action code, as in confirmEarthCodes; 262167 and 262168 are
     * consecutive but sit in separate menus.
     */
    public static final int[] confirmCodes = {262167, -1};

    public static final String[] confirmEarthLabels = {"确定地煞", "取消"};
    public static final int[] confirmEarthCodes = {262168, -1};

    // ===== Notice/guide =====

    public static String[] guideTipLabels = {
            "1.活动公告", "2.地图寻路", "3.按键设定",
            "4.战斗模式", "5.帮战排行", "6.自动攻击设置",
            "7.焦点设置"
    };
    /**
     * Seven codes for seven tips; the last two equal the settingsCodes entries for auto-attack and
     * focus settings, while the first five are small integers found nowhere else in this class.
     */
    public static int[] guideTipCodes = {0, 2, 3, 5, 7, 2031617, 167837747};

    public static final String[] clanHonorLabels = {"帮派武勋", "个人武勋", "本季积分", "帮战简介"};
    /**
     * The first three codes, 1507333 to 1507335, continue directly after the 1507329 to 1507332 of
     * rankCodes.
     */
    public static final int[] clanHonorCodes = {1507333, 1507334, 1507335, 917696};

    // ===== Character selection =====

    public static String[] charSelectLabels = {"选择人物", "回主菜单", "退出游戏"};
    /**
     * charSelectLabels is not final and can be reassigned, while this final array cannot; the
     * contents of both can still be changed.
     */
    public static final int[] charSelectCodes = {131084, 167837769, 167837732};

    public static final String[] enterGameLabels = {"进入游戏", "删除角色"};
    public static final int[] enterGameCodes = {131077, 131078};

    public static final String[] stuckLabels = {"脱离卡死", "修改密码"};
    public static final int[] stuckCodes = {196614, 167837776};

    // ===== Shop item views =====

    public static final String[] shopItemLabels = {"购买", "试穿", "赠送", "查找", "加收藏", "我的收藏", "我要充值", "查看"};
    /**
     * The fullest shop menu with eight entries; the four shop arrays below are subsets kept in the
     * same relative order, so each code stays beside its label.
     */
    public static final int[] shopItemCodes = {1900546, 1900565, 1900547, 1900548, 1900549, 1900550, 1900551, 1900564};

    public static final String[] shopFavLabels = {"查找", "我的收藏", "我要充值"};
    public static final int[] shopFavCodes = {1900548, 1900550, 1900551};

    public static final String[] shopActionLabels = {"购买", "赠送", "查找", "加收藏", "我的收藏", "我要充值", "查看"};
    public static final int[] shopActionCodes = {1900546, 1900547, 1900548, 1900549, 1900550, 1900551, 1900564};

    public static final String[] shopPurchaseLabels = {"购买", "试穿", "赠送", "加收藏", "我要充值", "查看"};
    public static final int[] shopPurchaseCodes = {1900546, 1900565, 1900547, 1900549, 1900551, 1900564};

    public static final String[] shopGiftLabels = {"购买", "赠送", "加收藏", "我要充值", "查看"};
    public static final int[] shopGiftCodes = {1900546, 1900547, 1900549, 1900551, 1900564};

    // ===== Places/trade =====

    public static final String[] putOnAltLabels = {"放上去", "查看"};
    /**
     * Same labels as putOnLabels but different codes: 167837748, and 393229, the equip-menu view
     * code, instead of 655379 and 655400.
     */
    public static final int[] putOnAltCodes = {167837748, 393229};

    public static final String[] revokeLabels = {"查看详情", "撤销"};
    public static final int[] revokeCodes = {1441794, 1441814};

    public static final String[] fixedPriceLabels = {"查看详情", "一口价"};
    public static final int[] fixedPriceCodes = {1441794, 1441805};

    public static final String[] enchantLabels = {"查看", "附魔"};
    /**
     * 附魔 pairs with 1048596 here, while the equip menus use 1048595 for the same label.
     */
    public static final int[] enchantCodes = {1048598, 1048596};

    // ===== First recharge / rewards =====

    public static final String[] firstRechargeLabels = {
            "第一次充值奖励", "20元奖励", "30元奖励",
            "50元奖励", "100元奖励", "500元奖励"
    };
    /**
     * Six labels and six codes; the first-recharge entry 167837767 comes first although the tier
     * codes 167837761 to 167837765 are lower.
     */
    public static final int[] firstRechargeCodes = {167837767, 167837761, 167837762, 167837763, 167837764, 167837765};

    // ===== Skill reset =====

    public static final String[] skillResetLabels = {"查看技能", "重置技能"};
    /**
     * 393251 is also the only code in skillViewCodes, paired there with the same 查看技能 label.
     */
    public static final int[] skillResetCodes = {393251, 393252};

    // ===== Profile =====

    public static final String[] profileTabLabels = {"人物", "经脉", "称号"};
    public static final int[] profileTabCodes = {327689, 1179654, 262192};

    public static final String[] equipViewLabels = {"装备", "查看"};
    public static final int[] equipViewCodes = {262193, 262194};

    public static final String[] skillViewLabels = {"查看技能"};
    public static final int[] skillViewCodes = {393251};

    public static final String[] skillUpgradeLabels = {"技能查看", "技能升级"};
    /**
     * View comes before upgrade here (1179652, 1179649), while skillCodes lists upgrade first as
     * 1179650, so the two skill menus send different codes for 技能升级.
     */
    public static final int[] skillUpgradeCodes = {1179652, 1179649};
}
