/*
 * Holds the program's user-visible text as static string tables, plus one piece of shared state:
 * the index of the current language. Each table is indexed first by a language row and then by a
 * position within that row. Rows 0 and 1 hold English and Traditional Chinese text, and rows 2 and
 * 3 are empty. helpTexts adds one more level: each language has a row of topic titles and a row of
 * bodies, and the body at index i explains the title at index i. Several entries pack a set of
 * choices into one string, separated by '#' with a trailing '#'. setLanguage and getLanguage store
 * and read the shared index, and getLanguageCode turns it into a short code.
 */
package unnamed;

/**
 * Declared final, and every member is static, so there is no per-instance state. The tables are
 * public, so other classes can index them directly with the value from getLanguage instead of
 * going through accessor methods.
 */
final public class Strings {

    /**
     * Softkey labels, one row per language.
     */
    public static final String[][] softkeyLabels = { { "OK", "Accept", "Reject", "OK", "Back", "Help" },
            { "確定", "接受", "拒絕", "確定", "返回", "說明" }, {}, {} };

    /**
     * Index of the current language row.
     */
    private static int language;

    /**
     * Main UI texts, one row per language.
     */
    public static final String[][] mainStrings = {
            { "", "Exit", "Account", "Help", "About", "Back", "Chat", "My status", "Add contact", "Delete",
                    "Block/Unblock", "Preferences", "Sign out", "Check update", "Save", "Clear", "Emoticons",
                    "Invite user", "Conversations", "Close chat", "Info", "Sign in", "Cancel", "Select", " said:",
                    "Error", "Memory full! Please close a chat to free memory for new chat session.", "Busy", "Please wait a moment.",
                    "Connecting...", "Please wait for creating a new chat session.", "OK", "Menu", "Critical error:", "Login error",
                    "Get contact error:", "Get register error:", "Acme server busy/down", " joined the conversation.",
                    " has left the conversation.", "The message could not be delivered to all recipients.", "Nickname",
                    "Email : ", "Sign in Prefs.", "Please add an account.", "Contacts downloaded...", "Getting register...",
                    "Delete contact", "Permanently delete", "Delete", "Select chat", "New chatroom", "Set Status",
                    "Check update", "Sound", "OFF#ON#", "Contact view",
                    "Online/Offline#Groups#Groups & Online#", "Online", "Offline", "Close chat", "Close this conversation ?",
                    "Invalid e-mail:", "Chat message", "Message", "Username:", "Password:", "Save password:",
                    "Nobody in this chat.", "", "L","R","Send", "Input method", "OK", "Downloading groups...", "Connecting...",
                    "Checking account...", "Register", "Invalid username.", "Invalid password.", "",
                    "Message...", "Getting contact status...", "No participants in this chat room.",
                    "You will receive an email with a URL link to complete your registration. Your information will be kept confidential and will not be revealed to any third party. By registering you will be able to update software. ",
                    "Invalid e-mail address.",
                    "e-mail address already used.", "No GRPS connection", "Acme server Busy/Down", "Registration success.", "Web registration complete.",
                    "Registration expired.", "Please wait for sign-out to complete.", "Back", "Checking update...",
                    "Warning: Participant's message queue is full, please try later!",
                    "yim",
                    "msn",
                    "Next IM", "Buzz", "BUZZ!!!",
                    "Yahoo account", "Sign in invisible",
                    "Login", "Sign in Prefs.", "Edit", "Delete account", "Sign out", "Vibrate", "OFF#ON#",
                    "Available", "Busy", "Stepped out", "Be Right back", "Not at my desk", "On the phone", "Appear offline",
                    "Online","Busy","Be right back","Away","On the phone","Out to lunch","Appear offline","Idle", "Info",
                    "OK", "Group chat", "Empty chatroom", "Click to add", "(No conversations)", "(No contacts)",
                    "default", " has declined to join.", "Please wait a moment, system is signing out.", "Cancel", "Decline", "Accept",
                    "Send file", "Capture", "Album", "SMS Invite", "Sending file", "Receive file", "Push2Talk", "Push-2-Talk", "",
                    "OK","Record","Push-2-Talk","Resend","Back","Cancel", "Account", "Save", "Send", "View", "Continue", "Yes", "No",
                    " ", "Welcome to MSN Messenger! The wizard will guide you setting up your sign in account(s).",
                    "Please set your MSN account.", "Please set your YAHOO account.", "Photo album is full!",
                    "Warning: Participant's system is busy, please try later!", "Warning",
                    "Due to limitation of socket connections you need to close one group chat in order to create a new chat.",
                    "OK", "Close", "Connecting to server...", "Available update:", "Download", "Loading album ...", " Sending complete!",
                    " appears to be offline.", "Set account", "Block this person", "Deleting this contact removes them from your contact list. It does not block them from seeing your online status or sending your messages.",
                    "Sign out", "Close all conversations and sign out ?", "Block contact", "Are you sure you want to block?",
                    "Send message", "Refresh contact list", "Message", "Unblock contact",
                    "Are you sure you want to unblock?",
                    "E-mail", "Updating information...", "added to your contacts.", "E-mail address is not Passport enabled or invalid password.", "",
                    "","Automatic sign-in", "Sign in", "Sign in Prefs.", "Language", "deleted", "deleted and blocked", "Chat with...",
                    "Contact info", "Open", "Close", "OK", " has been blocked.", " has been unblocked.",
                    "Updating contact list ...", "Contact list refreshed", "My display name", "Block/Unblock", "OK", "Block", "Unblock",
                    "Add contact", "Saving ...", "Waiting for response...",
                    "(no data)", "Received completely.", " want to send you ", "declined to receive", " accepted to get ", "Status", "Automatic sign-off", "OFF#5 mins#10 mins#15 mins#20 mins#25 mins#30 mins#",
                    "E-mail address", "If the update link is not accessible, please go to Globex WAP to down the latest MSN version.", "Exit"},
            { "", "離開", "帳號", "說明", "關於", "返回", "聊天", "我的狀態", "新增連絡人", "刪除", "封鎖/解除", "設定", "登出",
                    "檢查更新", "儲存", "清除", "表情符號", "邀請連絡人", "聊天室", "關閉聊天室", "資訊", "登入", "取消", "選擇", " 說:",
                    "錯誤", "記憶體已滿, 請關閉一個聊天室以釋放空間.", "忙碌", "請稍待.", "連線中", "聊天室啟動中... 請稍待.", "確定", "選單",
                    "嚴重的錯誤:", "登入錯誤", "取得連絡人錯誤:", "取得註冊資訊錯誤:", "伺服器忙碌中或連線時發生錯誤.",
                    " 加入對話", " 已經離開對話.", "您無法傳送訊息給對方.", "暱稱", "電子郵件地址:", "登入偏好",
                    "請新增帳號.", "下載連絡人...", "取得註冊資訊...", "刪除連絡人", "永遠刪除",
                    "刪除", "選擇聊天", "新聊天室", "設定狀態", "檢查更新", "聲音", "關閉#開啟#", "檢視連絡人",
                    "線上/離線#群組#群組與線上#", "線上", "離線", "關閉聊天室", "關閉這個對話?",
                    "無效的帳號:",
                    "聊天訊息", "訊息:", "使用者名稱:", "密碼:", "儲存密碼:",
                    "沒有任何人在此聊天.",
                    "",
                    "左",
                    "右",
                    "發送", "輸入法", "確定",
                    "下載群組中...",
                    "連線中...",
                    "檢查帳號...",
                    "註冊", "無效的使用者名稱.", "無效的密碼", "",
                    "訊息..."
                    , "取得連絡人狀態中...", "已經沒有參與者在此聊天室.",
                    "您將會收到有關本產品相關資訊的電子郵件, 您的資料不會透露給其他第三者, 在您註冊之後將有升級本產品的權利.",
                    "電子郵件帳號錯誤.",
                    "該電子郵件帳號已經被使用.", "目前沒有 GPRS 的連結可以使用.", "伺服器忙碌中或連接時發生錯誤.", "註冊成功.", "網路註冊程序完成.",
                    "註冊的期限已過.", "請等待登出程序完成.", "返回", "檢查新版本...", "(警告：對方空間已滿，訊息無法接收，請稍後再試)",
                    "yim",
                    "msn",
                    "下一個 IM", "震動好友", "震動!", "Yahoo 帳號", "隱身登入",
                    "登入", "登入偏好", "修改", "刪除帳號", "登出", "振動", "關閉#開啟#", "我有空", "忙碌中", "出門去", "馬上回來",
                    "不在位子上", "電話中", "顯示為離線", "線上", "忙碌", "馬上回來", "離開", "電話中", "外出用餐", "顯示為離線",
                    "閒置", "資訊", "確定", "多人聊天", "無人聊天室", "空帳號", "(無聊天室)", "(無連絡人)", "預設群組",
                    " 拒絕加入.", "請稍待, 系統正在登出, 請勿中斷.", "取消", "拒絕", "接受", "傳送檔案", "照相", "相簿", "SMS 邀請",
                    "傳送檔案中...", "接收檔案中...", "即按即說", "即按即說", "", "確定", "錄製", "完成", "重送", "返回", "取消",
                    "帳號", "儲存", "傳送", "檢視", "繼續", "是", "否", " ",
                    "歡迎使用 MSN Messenger! 本精靈會幫助您設定登入帳號.", "請設定您的 MSN 帳號.", "請設定您的 Yahoo 帳號.", "相簿已滿!",
                    "警告：對方空間已滿，訊息無法接收，請稍後再試!", "警告",
                    "由於 socket 連結數量限制, 要新增一個聊天前您必須先結束一個群組聊天.", "確定",
                    "關閉", "正在連結伺服器...", "MSN Messenger 提供最新版下載:", "下載", "載入相簿中...",
                    " 傳送完畢!", " 顯示為離線.", "設定帳號", "封鎖這個人",
                    "刪除這個連絡人只會將其自您的連絡人清單移除, 選取封鎖這個人來避免您在線上被看到或是收到這個人的傳訊.", "登出",
                    "關閉所有的對話並登出?", "封鎖連絡人", "確定要封鎖嗎?", "傳送訊息", "重新整理清單", "訊息", "解除封鎖連絡人",
                    "確定要解除封鎖嗎 ", "輸入電子郵件地址", "更新資料中...", "已加入您的連絡人清單.",
                    "非 Passport 電子郵件地址或錯誤的密碼.", "", "", "自動登入", "登入", "登入偏好", "語言", "已刪除",
                    "已刪除並封鎖.", "聊天...", "連絡人資訊", "開啟", "結束", "確定", " 已被封鎖.", " 已被解除封鎖.", "更新連絡人清單...",
                    "連絡人清單已更新.", "我的顯示名稱", "封鎖/解除封鎖", "確定", "封鎖", "解除封鎖", "新增連絡人", "儲存中...",
                    "等待回應...",
                    "(無資料)", "接收完成", " 發送 ", "拒絕接收", "同意接收", "狀態", "自動登出",
                    "關閉#5分鐘#10分鐘#15分鐘#20分鐘#25分鐘#30分鐘#",
                    "電子郵件地址",
                    "若因網路連線問題無法完成下載, 台灣用戶請到友樂園 / JAVA特區 , 香港用戶請到WAP網站http://hk.globex.example JAVA下載更新.",
                    "離開"}, {}, {}};

    /**
     * Error messages, one row per language.
     */
    public static String[][] errorStrings = {{"Successful", "E-mail address is not Passport enabled or invalid password.", "No GPRS. There is no connection to the internet on the phone.", "No response, please try again later!", "TIME OUT",
            "The contact is not online.", "Failed to block/unblock contact.", "Failed to delete contact.", "Failed to add Contact.",
            "Failed to change status.", "You have not signed in to Messenger.", "Nickname change illegal", "The contact list is full.",
            "The contact is already on list.", "The contact is not on list.", "The contact is not online.", "Server error.",
            "The contact is in another list.", "Too many groups.", "Invalid group.", "The contact is not in group.",
            "Group name too long", "Cannot remove group zero", "Invalid group", "Contact is not available.", "Server is updating. Please try again later.",
            "Not allowed when hiding", "E-mail address is not Passport enabled.", "Invalid contact.", "Connection lost.", "Invalid e-mail address.",
            "Unknown server response.", "Illegal operation.", "This group chat room has already closed.", "Unable to complete request. Please try again.",
            "You need to update at the website www.acme.example.", "You have signed in to Messenger on another computer.", "Contact already in list.", "Contact list is full.",
            "Connection to MSN server is temporary unavailable.  For troubleshooting, press 'Help | Troubleshoot' for more instructions."},
            {"連線成功", "非 Passport 電子郵件地址或錯誤的密碼", "沒有 GPRS, 現在無法連接到網路.", "伺服器無回應 , 請稍後再試", "等候時間已超過", "連絡人未上線", "封鎖/解除封鎖 失敗.",
                    "刪除連絡人失敗", "新增連絡人失敗", "更新狀態失敗", "您尚未登入", "暱稱更新失敗", "連絡人清單已經到達最大值",
                    "該帳號已經在連絡人清單", "該帳號不在連絡人清單", "連絡人未上線", "已經在該狀態", "連絡人已經在該清單上",
                    "群組已達上限", "錯誤的群組", "連絡人不在該群組", "群組名稱過長", "最少必須有一個群組", "錯誤的群組", "呼叫過快", "更新過快", "隱藏的時候無法允許這個動作",
                    "非 Passport 電子郵件地址.", "錯誤的連絡人帳號", "網路無回應", "電子郵件帳號錯誤", "未預期的伺服器回應", "不合法的動作",
                    "這個多人聊天室已經關閉", "目前已經是最新的版本 !!", "已經有更新的版本 請到 www.acme.example.",
                    "您已在其他電腦登入", "連絡人已在清單", "連絡人清單已滿.",
                    "暫時無法連線到 MSN 伺服器, 請到 '說明 | 故障排除' 查閱更詳細的資訊."
            }, {}, {}};

    /**
     * Sign-in and contact dialog texts, one row per language.
     */
    public static final String[][] signInStrings = {
            {"Sign in as:", "@hotmail.com", "@msn.com", "Other e-mail address", "Sign in", "OK",
                    "Enter user name", "Enter full e-mail address",
                    "Store user ID", "Save password", "Enter password", "Language", "~","~","~",
                    "For your security, if this device is lost or stolen, go to the .NET Passport web site on your computer to change your .NET Passport password.",
                    "Terms Of Use", "In addition to the agreement you have with your network operator and the provisions contained in your network operator Privacy Policy, use of MSN Messenger on this device to access the MSN Messenger service is subject to the MSN Mobile Terms of Use at <http://mobile.msn.com/waptou> and the MSN Privacy Statement at <http://privacy.msn.com/>, which you may access on your PC before proceeding with your use of this service. Selecting 'Accept' indicates you accept the MSN Mobile Terms of Use and acknowledge that you are aware of and have had an opportunity to fully review such Terms and the MSN Privacy Statement.",
                    "Accept", "Decline","Signing in...", " added you to contact list, \n\nWould you like to", "Allow",
                    "Block this contact",
                    "added you to contact list. Would you like to allow this contact to be added to your contact list or block the contact?", "Authorization", "Add contact",
                    "Signed in! Welcome!", "Your status is 'offline' now, so you are not allowed to send message.", "My display name",
                    "Type your name as you want others to see it",
                    "My display name", "Delete contact", "Block contact", "Unblock contact", "Sign out",
                    "Refresh contact list",
                    "Your message of invitation cannot be sent to ",
                    "Attention:\n1) Additional data charges may\n    apply.\n2) Battery talk time and standby time\n    may significantly shorten.\nContinue?\n- Yes: Press \"OK\"or \"Sign in\"\n- No: Press \"Menu\" > \"Exit\""
            },
            {"以下列帳號登入", "@hotmail.com", "@msn.com", "其他電子郵件地址", "登入", "確定", "輸入使用者名稱", "輸入完整電子郵件地址",
                    "儲存使用者 ID", "儲存密碼", "輸入密碼", "語言","~","~","~", "為了安全考量, 如果行動裝置遺失或遭竊, 請務必在您的電腦上, 至 .NET Passport 網站變更您的 .NET Passport 密碼.",
                    "使用條款",
                    "除了您和系統供應商先前簽訂合約內容中的隱私條款, 在本裝置上利用 MSN Messenger 使用 MSN Messenger 服務, 將取決於 <http://mobile.msn.com/waptou> 上的使用條款及 < http://privacy.msn.com/> 上的隱私條款, 您可以事前先用 PC 來瀏覽這些條款. 選擇接受表示您接受 MSN 行動服務使用條款, 並且同意您已經完整閱讀這些條款及 MSN 隱私說明.",
                    "接受", "拒絕","登入中", " 已加入連絡人清單", "允許", "封鎖這個連絡人", "已將您加入連絡人清單, 您允許將這個連絡人加入您的連絡人清單或封鎖這個連絡人？", "驗證", "新增連絡人",
                    "已登入！歡迎您！", "您目前的狀態為離線, 無法傳送信息.", "我的顯示名稱", "輸入您希望其他人看見的名稱",
                    "我的顯示名稱", "刪除連絡人", "封鎖連絡人", "解除封鎖連絡人", "登出", "重新整理清單", "無法送出您邀請加入對話的訊息給 to ",
                    "注意:\n1)可能需要收取額外的數據傳送費\n   用.\n2)電池可用的通話時間和待機時間\n   可能會大幅減少.\n要繼續?\n- 是: 按\"確定\"或\"登入\"\n- 否: 按\"選單\" > \"離開\""},
            {}, {}};

    /**
     * Names of the selectable languages, one row per language.
     */
    public static final String[][] languageNames = { { "English", "Chinese (Traditional)", "Chinese (Simplified)", "Thai" },
            { "英文", "繁體中文", "簡體中文", "Thai" }, {}, {} };

    /**
     * Help topics: per language, a row of titles and a row of texts.
     */
    public static final String[][][] helpTexts = {
            { {
                    "Introduction", "Sign in", "Sign in Prefs.", "Change contact list view", "Active conversations",
                    "Add/Delete a contact", "Block/Unblock a contact", "Change status", "Send message",
                    "Check contact info",
                    "Invite users to group chat", "Emoticons", "Set preferences", "Troubleshoot", "Exit", "Cost", "Battery Usage"
            }, {
                    "This program helps you stay in touch with your friends online. You can: See if people you know are online. Control who can see and contact you. Send and receive instant messages. You need GPRS/3G connection and a valid MSN account.",
                    "You can set which account you want to sign in. 3 accounts can be stored. These 3 options work like radio buttons, when you select one, the other will be deselected. Click on the option accordingly to enable signing in with the account. If you need to edit or add new sign in account, please choose the Set account option from the menu. Focus is by default on the currently chosen account, you need to edit an existing account you move focus to the account and choose Set account from the menu.",
                    "To make changes to listed accounts, just select it and data will be filled in fields, or press click on an empty account option to set up a new account. You can create a new account and define if you prefer MSN Messenger to save your password. Please change your password if the device is lost or stolen when password storage is enabled. If you choose not to check this option you will be prompted to enter your password when attempting to sign in. The password is case sensitive. There is no limit to how many attempts you can try to guess the password in case you have forgotten it.",
                    "Your contacts are listed in groups, you click the RIGHT - LEFT triangles to scroll through your groups, and UP - DOWN triangles to scroll in the contact list. The contacts icons will flash when your contacts send you messages. And you open chat with contact by pressing click on the contact. On your left side menu you can press Contact Info to get the user information; nickname, email and status. If a contact from another group than your open group sends you a message the little icon will be flashing.",
                    "To quickly get an overview of active conversations you choose the Conversations option from the menu, or click the RIGHT - LEFT triangles to scroll through your groups, and then you will go to the active Conversations screen.",
                    "You can add a person if you know their e-mail address. To prevent accidental deletion of accounts you will be prompted to confirm the command Delete Account.",
                    "To Block/Unblock a contact use the Block/Unblock item in the menu.",
                    "Online status can be set differently for each account signed in. Simply set the desired status via the option My status from menu to set that as your current status.",
                    "Exchange instant messages with anyone on your contact list. You can send instant messages to your friends in your contact list that are online by typing a text message or send emoticons. Press UP - DOWN triangles to scroll up and down in the chat history. In this screen you can type a text message using the phone keyboards. Pressing SEND will send the typed message. Back icon will return to the group you came from without closing the chat i.e. keeping all the chat history. Close Chat will return to the group you came from and closing the chat i.e. deleting all the chat history.",
                    "By pressing the Contact Info from the chat screen menu you will see the details of the person selected. By pressing Contact Info for a group chat, you will see the two numbers; current user/ total users in chat.", "You can chat with several people at the same time in a group chat through the function Invite User. Select the contact you would like to invite by hightlighting the contact and press enter. After you are done with the Invite, press Back to return to the chat screen without inviting anybody else to join this chat session. When you send an invitation to join a group chat the default invitation text will be: Join My Conference... Back to Group Chat from Contact list Go to the Conversations screen, and you will see all open chats listed. Note this is the ONLY way to get back to the group chat. The ONLY notification for incoming chat from a group chat is also only from the Conversations screen.",
                    "Choose Emoticons from the menu. There is a special emoticon table! Just select the emoticon you want to use and it will immediately be send to your text editor window.",
                    "From the Preferences, you can set Vibration effect when you receive a message. (On/Off). You can also change Contacts View as you know it from PC based MSN Messenger as well as sign in automatically or not.",
                    "Possible Scenarios for failure to maintain connection with the MSN server. Poor network service, no response from the MSN server, phone networking communication module crash or connection session blocked by another phone task.          Connection may be resumed after awhile. Otherwise, please re-sign in, restart MSN Messenger or restart your mobile phone to resolve the issue.",
                    "Exit means sign out and exit application.", "GPRS cost may occur during usage of MSN Messenger!",
                    "This application is an online application. Once you have signed on, the server will update the status of your contacts frequently and this may shorten the battery life. We suggest that you should sign off the application after exchanging messages with your contacts to lower the usage of battery and GPRS data."

            } }, { {
                    "簡介", "登入", "登入偏好", "變更連絡人清單顯示方式", "聊天室", "新增/刪除連絡人", "封鎖/解除封鎖 連絡人",
                    "變更狀態", "傳送訊息", "連絡人資訊", "邀請連絡人至聊天室", "表情符號", "偏好設定", "故障排除", "離開程式",
                    "費用", "電池用量"
            }, {
                    "MSN Messenger 能讓您與您的線上朋友保持聯絡。您可以：查看您的連絡人是否已上線，發送和接收即時訊息，設定誰能看到您並能與您聯絡。使用前請確定您有GPRS/3G 連線及合法的MSN 帳號。",
                    "您可以選擇要用哪個帳號登入，一次可以儲存三組預設帳號，並從中任選一個來登入。要修改或新增登入帳號，請執行選單中的「設定帳號」功能。系統預設值會選取之前選用的帳號，如果要修改其他已設定帳號，請移動方向鍵到要修改的帳號，然後執行「選單」中的「設定帳號」功能。",
                    "在修改已設定帳號時，請在相關欄位中輸入資料，或點選任一個空的帳號來設定新的帳號。在新增帳號的同時，您可以決定是否讓 MSN Messenger 幫您儲存密碼。如果有啟用「儲存密碼」功能，當手機遺失時，請務必盡快更換密碼。如果您決定不要儲存密碼, 則每次登入時，程式都會要求您輸入密碼。請注意密碼是有分英文大小寫的。如果您忘記密碼，需要嘗試輸入多次時，密碼輸入的次數並沒有限制。",
                    "您的連絡人會以群組方式顯示，按「左-右」方向鍵可以切換不同群組，按「上-下」鍵可以捲動連絡人清單。當有人傳送訊息給您時，該連絡人旁的小圖示會閃動，提示您有新訊息。點選該連絡人就可以開啟一個聊天室。按「連絡人資訊」可以顯示該連絡人的基本資料，像是：暱稱、電子郵件地址及狀態。如果有在目前開啟群組以外群組的連絡人傳送訊息給您，程式會以閃動的圖示提醒您有來自其他群組的新訊息。",
                    "點選選單中的「聊天室」功能，可以快速一覽目前開啟中的聊天室，或是按「左-右」方向鍵來切換不同群組，當中一個群組便為目前開啟中的聊天室。",
                    "如果您知道一個人的電子郵件地址，便可以將其新增至您的連絡人清單中。為了避免誤按「刪除」功能，確定「刪除帳號」前會用提示畫面詢問您是否同意。",
                    "使用選單中的「封鎖/解除封鎖」功能來封鎖/解除封鎖一個連絡人。",
                    "針對不同的登入帳號，您可以分別設定不同的狀態。要改變為不同的狀態，只需要執行選單裡的「我的狀態」功能便可設定想要顯示的狀態。",
                    "您可以傳送文字訊息或是表情符號給任何在清單裡，而且狀態為線上的連絡人。按「上-下」鍵可以捲動聊天紀錄。利用行動裝置的鍵盤，可以在這個畫面輸入文字訊息。按「傳送」來送出輸入的訊息。按「返回」會回到之前的群組畫面，並保持目前聊天室為開啟狀態。執行「關閉聊天室」則會關閉目前聊天室，並返回到之前的群組畫面。並且，聊天紀錄會被清除。",
                    "在聊天畫面的選單中執行「連絡人資訊」功能，便能顯示選取連絡人的基本資料。在群組聊天畫面的選單中執行「連絡人資訊」功能，則會顯示關於該聊天室的兩個數字：「目前使用者/所有使用者」數目。",
                    "利用「邀請連絡人」功能，您可以同時和多位連絡人聊天。點選連絡人並確認來邀請他們加入群組聊天。邀請完畢後，按「返回」鍵回到聊天畫面。邀請其他人加入群組聊天的預設邀請訊息為：加入我的聊天室... 自連絡人清單畫面返回到群組聊天畫面切換到「聊天」畫面，所有開啟的聊天室便會顯示在這裡。請注意這是回到群組聊天畫面的惟一方式。",
                    "自選單中選取「表情符號」，便會出現一個表情符號表! 從中挑選您想要傳送的表情符號，點選後，該表情符號的圖示便會立即出現在訊息輸入畫面上。",
                    "在「偏好」設定裡，您可以設定當收到新訊息時以「震動」效果提示 (注意：行動裝置需支援震動功能) (開/關)。您也可以像 PC 版本一樣設定連絡人的顯示方式以及是否要自動登入。",
                    "無法連結 MSN Messenger 伺服器，可能原因包括網路連線品質不佳、伺服器沒有回應、手機網路通訊功能故障、或連線為其他功能鎖住。連線可能稍待片刻後即自行恢復，或是您需要重新登入，重新啟動 MSN Messenger 或是重新開機來解決這個問題。",
                    "「離開」表示登出並離開應用程式。", "使用MSN Messenger 可能會有額外的GPRS/3G 連線費用。",
                    "此程式為連線應用，在用戶登入後，系統將會不斷更新用戶的聯絡人狀況，故用電量亦會隨之而增加。若想精明使用此程式，我們建議用戶於需要時才登入程式與聯絡人聯繫；並在聯繫後自動登出程式，節省用電及流動數據傳輸的費用"
            } }, {}, {} };

    /**
     * Returns the row index most recently passed to setLanguage. Before any call it returns 0,
     * because a static int field starts at zero, so the first row of each table (English) is in
     * effect from the start.
     */
    public static int getLanguage() {
        // The value is returned exactly as stored, with no check that the row exists or holds any
        // entries.
        return language;
    }

    /**
     * Maps the current row index to a short code. Index 1 gives "TC", index 2 gives "SC", and any
     * other value gives "EN", including 0, 3 and negative numbers. For example, after
     * setLanguage(3) no case matches 3, so the default branch runs and the result is "EN".
     */
    public static String getLanguageCode() {
        // The null start value never reaches the return, because every possible int either matches
        // a case or falls to default, and each branch assigns a code.
        String code = null;
        // The switch reads the static field at call time, so the code changes as soon as
        // setLanguage stores a new index, with no caching in between.
        switch (language) {
        // The default label is listed first, but in Java the position of default does not affect
        // which value reaches it. It still catches every index other than 1 and 2.
        default:
            // "EN" covers row 0 and also every out-of-range index, so an unknown language still
            // yields a code.
            code = "EN";
            // This break is required even though default comes first. Without it, control would
            // fall through into case 1, set code to "TC", and return "TC" for index 0 and every
            // other unmatched value.
            break;
        // Index 1 is the Traditional Chinese row in each table, matching the second entry of the
        // rows in languageNames.
        case 1:
            // For example, after setLanguage(1) this branch runs and the method returns "TC".
            code = "TC";
            // This break keeps case 1 from falling into case 2 and overwriting "TC" with "SC".
            break;
        // Index 2 matches the third entry of the rows in languageNames. Index 3, the fourth entry
        // there, has no case of its own, so it goes to default and yields "EN".
        case 2:
            // This code is returned whenever the index is 2, whatever row 2 of the tables
            // contains.
            code = "SC";
            // The last break is not strictly needed, since no case follows, but it keeps each
            // branch self-contained if another case is added below it.
            break;
        }
        // The method has a single exit. By this point code always holds one of the three codes,
        // because every branch assigns one.
        return code;
    }

    /**
     * Called for rows 0 and 1 at start-up. Every table is compiled in, so there is nothing to load.
     */
    public static void loadTable(int table) {
    }

    /**
     * @param language
     *            the language to set
     */
    public static void setLanguage(int language) {
        // The class-name prefix is needed because the parameter has the same name as the static
        // field. A bare assignment would only set the parameter and leave the shared index
        // unchanged. The value is stored as given, with no range check. It becomes visible
        // immediately to getLanguage and getLanguageCode, and to any code that indexes the tables
        // with it.
        Strings.language = language;
    }
}
