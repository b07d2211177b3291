package com.renvevan.stock.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CListView;
import com.renvevan.stock.ui.CViewPagerTitle;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.BaseListController;
import unnamed.LazyView;
import unnamed.MessageListAdapter;
import unnamed.MsgListRes;
import unnamed.NetworkProxy;
import unnamed.NoticeRes;
import unnamed.PageListAdapter;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.TimeRes;

/**
 * Three lazily loaded tabs: announcements, system info and notices. Each tab has its own request
 * code, and responses and errors are sent back to the matching page by that code.
 */
public class UserLetterActivity extends SuperActivity {
    /**
     * Request codes are compared against requestCode to route replies, so they must stay distinct.
     * requestTimeSync belongs to no page and only drives the unread-dot refresh.
     */
    private final int requestAnno = 1001;
    private final int requestSystem = 1002;
    private final int requestNotice = 1003;
    private final int requestTimeSync = 1004;

    public class LetterPage extends LazyView {
        private int requestCode;
        private int msgType;
        private CListView listView;
        private MessageListLoader messageList;

        public LetterPage(Context context, View parent) {
            super(context, parent);
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.activity_letter_list, container, false);
        }

        @Override
        protected void onViewLoaded() {
            super.onViewLoaded();
            // Passing -1 for both times leaves from_time unset and sends to_time as -1. This is
            // the same first-page request that loadFirstPage makes.
            requestMessages(-1, -1, msgType, requestCode);
        }

        /**
         * Call this before the page is shown, because onViewLoaded and the loader read these
         * fields. If it is never called, both stay 0.
         */
        public void setQuery(int msgType, int requestCode) {
            this.msgType = msgType;
            this.requestCode = requestCode;
        }

        @Override
        protected void onViewCreated(View view) {
            super.onViewCreated(view);

            listView = (CListView) view.findViewById(R.id.msg_list);
            // handleRefresh and handleResult dereference messageList, so they rely on this having
            // run first.
            messageList = new MessageListLoader(UserLetterActivity.this, listView);
        }

        /**
         * Only MSG_LIST failures end the loading state. Other request types sharing this code are
         * ignored here.
         */
        public void handleRefresh(RequestType type) {
            if (RequestType.MSG_LIST == type) {
                messageList.finishLoading();
            }
        }

        public void handleResult(RequestType type, BaseRes res) {
            if (RequestType.MSG_LIST == type) {
                MsgListRes msgListRes = (MsgListRes)res;
                messageList.onDataLoaded(msgListRes.res_data);
            }
        }

        /**
         * Pages by create_time: each next-page request sends the last loaded item's create_time as
         * to_time.
         */
        class MessageListLoader extends BaseListController<MsgListRes.MsgListItem> {
            public MessageListLoader(NetworkProxy.ResultHandler resultHandler,
                                     CListView lv) {
                super(resultHandler, lv);
            }

            protected BaseListAdapter<MsgListRes.MsgListItem> createAdapter() {
                return new MessageListAdapter(UserLetterActivity.this);
            }

            protected void requestData(String requestKey) {
                // requestKey comes from getRequestKey, so it is always a decimal long.
                // Long.parseLong throws on anything else.
                UserLetterActivity.this.requestMessages(-1, Long.parseLong(requestKey), msgType, requestCode);
            }

            @Override
            protected void loadFirstPage() {
                UserLetterActivity.this.requestMessages(-1, -1, msgType, requestCode);
                // Also requests server time under this tab's code. onProtocolSuccess stores the
                // reply as this tab's time in userSession.
                TimeRes.requestTime(UserLetterActivity.this, requestCode);
            }

            // The create time of the last loaded item is the key for the next page
            protected String getRequestKey() {
                // An empty list yields "-1", the same to_time the first page uses.
                return (items.size() > 0) ? Long.toString(items.get(items.size() - 1).create_time) : "-1";
            }
        }
    }

    private LetterPage announcementPage;
    private LetterPage systemPage;
    private LetterPage noticePage;

    private String[] tabTitles = new String[] {
            ResUtil.getString(R.string.letter_announcement),
            ResUtil.getString(R.string.letter_system_info),
            ResUtil.getString(R.string.letter_notice)
    };

    private CViewPagerTitle pagerTitle;
    private PageListAdapter pagerAdapter;
    private List<LazyView> pages = new ArrayList<>();
    private ViewPager viewPager;

    /**
     * Clears the tab's dot and requests server time under that tab's code. Positions 0 to 2 follow
     * tabTitles order; any other position only clears the dot.
     */
    private void selectTab(int pos) {
        pagerTitle.setTabDot(pos, false);
        if (pos == 0) {
            TimeRes.requestTime(this, requestAnno);
        } else if (pos == 1) {
            TimeRes.requestTime(this, requestSystem);
        } else if (pos == 2) {
            TimeRes.requestTime(this, requestNotice);
        }
    }

    /**
     * A time of -1 leaves from_time unset, while lastTime is always sent as to_time. The page size
     * is fixed at 15 items.
     */
    private void requestMessages(long time, long lastTime, int msgType, int requestCode) {
        final MsgListRes.MsgListReq req = new MsgListRes.MsgListReq();
        req.limit = 15;
        req.to_time = lastTime;
        if (time != -1) {
            req.from_time = time;
        }
        req.msg_type = msgType;
        MsgListRes.msgList(req, this, requestCode);
    }

    /**
     * Asks whether this message type has anything newer than timestamp. The reply comes back as
     * MSG_NEED_NOTICE carrying the same requestCode, which selects the tab dot.
     */
    private void requestNoticeInfo(String type, long timestamp, int requestCode) {
        final NoticeRes.NoticeReq req = new NoticeRes.NoticeReq();
        req.type = type;
        req.from_time = timestamp;
        NoticeRes.requestNotice(req, this, requestCode);
    }

    private void initLayout() {
        pagerTitle.setOnTitleSelectionListener(new CViewPagerTitle.OnTitleSelectionListener() {
            @Override
            public void onTitleSelected(int titlePosition) {
                viewPager.setCurrentItem(titlePosition);
                selectTab(titlePosition);
            }
        });
        pagerTitle.setViewPager(viewPager);
    }
    @Override
    public int resolveError(RequestType type, int errorCode, String errMsg, int requestCode) {
        // requestTimeSync has no branch here, so its errors reach only the superclass.
        if (requestAnno == requestCode) {
            announcementPage.handleRefresh(type);
        } else if (requestSystem == requestCode) {
            systemPage.handleRefresh(type);
        } else if (requestNotice == requestCode) {
            noticePage.handleRefresh(type);
        }
        return super.resolveError(type, errorCode, errMsg, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle("@" + getString(R.string.user_letter));
        getTitleBar().showBackButton();
    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        super.onProtocolSuccess(type, res, requestCode);
        if (RequestType.MSG_LIST == type) {
            if (requestAnno == requestCode) {
                announcementPage.handleResult(type, res);
            } else if (requestSystem == requestCode) {
                systemPage.handleResult(type, res);
            } else if (requestNotice == requestCode) {
                noticePage.handleResult(type, res);
            }
        } else if (RequestType.GET_TIME == type) {
            TimeRes timeRes = (TimeRes)res;
            if (requestCode == requestAnno) {
                userSession.setAnnoMsg(timeRes.time);
            } else if (requestCode == requestSystem) {
                userSession.setSystemMsg(timeRes.time);
            } else if (requestCode == requestNotice) {
                userSession.setNoticeMsg(timeRes.time);
            } else if (requestCode == requestTimeSync) {
                // Each check reuses its tab's code, so the MSG_NEED_NOTICE replies below set dots
                // 0, 1 and 2. All three use their stored times; the announcement time is replaced
                // by the server time only after its check.
                requestNoticeInfo(NoticeRes.ANNO_MSG, userSession.getAnnoMsg(), requestAnno);
                requestNoticeInfo(NoticeRes.SYSTEM_MSG, userSession.getSystemMsg(), requestSystem);
                requestNoticeInfo(NoticeRes.NOTICE_MSG, userSession.getNoticeMsg(), requestNotice);
                userSession.setAnnoMsg(timeRes.time);
            }
        } else if (RequestType.MSG_NEED_NOTICE == type) {
            NoticeRes noticeRes = (NoticeRes)res;
            // A null records map leaves every dot as it was.
            if (noticeRes.records != null) {
                if (requestCode == requestAnno) {
                    pagerTitle.setTabDot(0, noticeRes.records.get(NoticeRes.ANNO_MSG) > 0);
                } else if (requestCode == requestSystem) {
                    pagerTitle.setTabDot(1, noticeRes.records.get(NoticeRes.SYSTEM_MSG) > 0);
                } else if (requestCode == requestNotice) {
                    pagerTitle.setTabDot(2, noticeRes.records.get(NoticeRes.NOTICE_MSG) > 0);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "My_Message");
        setContentView(R.layout.activity_letter_message);
        pagerTitle = (CViewPagerTitle) findViewById(R.id.letter_title);
        pagerTitle.setTitle(tabTitles);
        viewPager = (ViewPager) findViewById(R.id.letter_viewpager);

        // Page order must match tabTitles and the dot indices used in onProtocolSuccess: 0
        // announcement, 1 system, 2 notice. The values 0, 500 and 3 are sent as msg_type.
        announcementPage = new LetterPage(this, viewPager);
        announcementPage.setQuery(0, requestAnno);

        systemPage = new LetterPage(this, viewPager);
        systemPage.setQuery(500, requestSystem);

        noticePage = new LetterPage(this, viewPager);
        noticePage.setQuery(3, requestNotice);

        pages.add(announcementPage);
        pages.add(systemPage);
        pages.add(noticePage);

        pagerAdapter = new PageListAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        initLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pagerAdapter.hideAll();
        pagerAdapter.deactivateAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pagerAdapter.showAll();
        pagerAdapter.activateAll();

        // Every resume re-syncs server time, which triggers the three unread checks in
        // onProtocolSuccess.
        TimeRes.requestTime(this, requestTimeSync);
    }
}
