package com.velrevia.src.gds;

public final class R {
	public static final class anim {
		public static final int push_bottom_in=0x7f040000;
		public static final int push_bottom_out=0x7f040001;
		public static final int push_left_in=0x7f040002;
		public static final int push_left_in_80=0x7f040003;
		public static final int push_left_out=0x7f040004;
		public static final int push_right_in=0x7f040005;
		public static final int push_right_out=0x7f040006;
		public static final int push_right_out_80=0x7f040007;
		public static final int rotate_360=0x7f040008;
	}
	public static final class attr {
		public static final int gravity=0x7f010000;
		public static final int animationDuration=0x7f010001;
		public static final int unselectedAlpha=0x7f010002;
		public static final int spacing=0x7f010003;
		public static final int ecoGalleryStyle=0x7f010004;
		public static final int entries=0x7f010005;
		public static final int customAbsSpinnerStyle=0x7f010006;
		public static final int labelerClass=0x7f010007;
		public static final int labelerFormat=0x7f010008;
		public static final int childWidth=0x7f010009;
		public static final int childHeight=0x7f01000a;
	}
	public static final class drawable {
		public static final int drawer_bg=0x7f020000;
		public static final int drawer_handle=0x7f020001;
		public static final int drawer_handle_glyph=0x7f020002;
		public static final int fading_bg=0x7f020003;
		public static final int gds_ad1=0x7f020004;
		public static final int ic_launcher=0x7f020005;
		public static final int icon=0x7f020006;
		public static final int layout_bg=0x7f020007;
		public static final int left_shadow=0x7f020008;
		public static final int loading=0x7f020009;
		public static final int new_blue_button_down=0x7f02000a;
		public static final int new_blue_button_text_color=0x7f02000b;
		public static final int new_blue_button_up=0x7f02000c;
		public static final int new_btn_action_down=0x7f02000d;
		public static final int new_btn_action_pressed=0x7f02000e;
		public static final int new_btn_action_up=0x7f02000f;
		public static final int new_btn_credit=0x7f020010;
		public static final int new_btn_credit_pressed=0x7f020011;
		public static final int new_btn_delete=0x7f020012;
		public static final int new_btn_subscription=0x7f020013;
		public static final int new_btn_type1=0x7f020014;
		public static final int new_btn_type2=0x7f020015;
		public static final int new_content_bg=0x7f020016;
		public static final int new_credit_button_style=0x7f020017;
		public static final int new_dummy_cover=0x7f020018;
		public static final int new_gradient_overlay=0x7f020019;
		public static final int new_no_published_cover=0x7f02001a;
		public static final int new_status_bar=0x7f02001b;
		public static final int new_title_bar=0x7f02001c;
		public static final int new_unaivalable_cover=0x7f02001d;
		public static final int page_browser_bg=0x7f02001e;
		public static final int right_shadow=0x7f02001f;
		public static final int slider_back=0x7f020020;
		public static final int spinner_black_76=0x7f020021;
		public static final int text_enlarge_button=0x7f020022;
		public static final int text_shrink_button=0x7f020023;
		public static final int thumbnail_default=0x7f020024;
		public static final int urios=0x7f020025;
	}
	public static final class id {
		public static final int LinearLayout1=0x7f090007;
		public static final int btnArchive=0x7f090034;
		public static final int btnBuy=0x7f09002d;
		public static final int btnCancel=0x7f090023;
		public static final int btnClose=0x7f090049;
		public static final int btnCredits=0x7f09003e;
		public static final int btnDate=0x7f09002f;
		public static final int btnDelete=0x7f09000a;
		public static final int btnEdition=0x7f09002e;
		public static final int btnEnlargeText=0x7f09001a;
		public static final int btnExit=0x7f090002;
		public static final int btnInfo=0x7f09003c;
		public static final int btnLogin=0x7f090024;
		public static final int btnLogout=0x7f09003b;
		public static final int btnRead=0x7f090033;
		public static final int btnRestore=0x7f090027;
		public static final int btnSearch=0x7f090042;
		public static final int btnShrinkText=0x7f09001b;
		public static final int button1=0x7f090035;
		public static final int chkDeleteOld=0x7f09003d;
		public static final int content=0x7f090037;
		public static final int cvrBrowserGallery=0x7f090015;
		public static final int dateSliderButLayout=0x7f090011;
		public static final int dateSliderContainer=0x7f090010;
		public static final int dateSliderOkButton=0x7f090012;
		public static final int dateSliderTitleText=0x7f090013;
		public static final int flipZoomView=0x7f09000e;
		public static final int frmFlipper=0x7f09000c;
		public static final int galTimeline=0x7f090031;
		public static final int glSurface=0x7f090046;
		public static final int grdArchive=0x7f090006;
		public static final int handle=0x7f090038;
		public static final int imageView1=0x7f090003;
		public static final int imgThumbnail=0x7f090009;
		public static final int imgTimelineItem=0x7f09004a;
		public static final int layBtnActionDown=0x7f090032;
		public static final int layBtnActionUp=0x7f09002c;
		public static final int layContent=0x7f090030;
		public static final int layRestore=0x7f090026;
		public static final int layTitle=0x7f090000;
		public static final int linearLayout1=0x7f090017;
		public static final int linearLayout2=0x7f090019;
		public static final int loginLayout=0x7f09001c;
		public static final int lstEditions=0x7f090014;
		public static final int lstMarketItems=0x7f090025;
		public static final int lvwSearchResults=0x7f090040;
		public static final int mnuAudio=0x7f09004f;
		public static final int mnuPages=0x7f09004e;
		public static final int mnuSearch=0x7f09004d;
		public static final int prbProgress=0x7f09000f;
		public static final int scrollView1=0x7f090016;
		public static final int sldSettings=0x7f090036;
		public static final int textView1=0x7f09001e;
		public static final int textView2=0x7f090020;
		public static final int txtArchiveEmpty=0x7f090005;
		public static final int txtArchiveTitle=0x7f090004;
		public static final int txtArticolo=0x7f090018;
		public static final int txtDate=0x7f09004c;
		public static final int txtDatePickerTitle=0x7f090001;
		public static final int txtDisclaimer=0x7f090047;
		public static final int txtEdition=0x7f09000d;
		public static final int txtEditionDate=0x7f09000b;
		public static final int txtEditionTitle=0x7f090008;
		public static final int txtExpiration=0x7f09003a;
		public static final int txtHD=0x7f09002b;
		public static final int txtInfo=0x7f090048;
		public static final int txtLoginError=0x7f090022;
		public static final int txtLoginTitle=0x7f09001d;
		public static final int txtMarketDescription=0x7f090029;
		public static final int txtMarketPrice=0x7f09002a;
		public static final int txtMarketTitle=0x7f090028;
		public static final int txtMessage=0x7f09004b;
		public static final int txtNoResults=0x7f09003f;
		public static final int txtPassword=0x7f090021;
		public static final int txtSearch=0x7f090041;
		public static final int txtSearchResultExcerpt=0x7f090044;
		public static final int txtSearchResultPage=0x7f090045;
		public static final int txtSearchResultTitle=0x7f090043;
		public static final int txtSubscription=0x7f090039;
		public static final int txtUsername=0x7f09001f;
	}
	public static final class layout {
		public static final int advertising=0x7f030000;
		public static final int archive=0x7f030001;
		public static final int archive_item=0x7f030002;
		public static final int browser=0x7f030003;
		public static final int datepicker=0x7f030004;
		public static final int dialogtitle=0x7f030005;
		public static final int edition=0x7f030006;
		public static final int edition_item=0x7f030007;
		public static final int fast_browser=0x7f030008;
		public static final int focus=0x7f030009;
		public static final int login=0x7f03000a;
		public static final int market=0x7f03000b;
		public static final int market_item=0x7f03000c;
		public static final int new_home=0x7f03000d;
		public static final int search=0x7f03000e;
		public static final int search_item=0x7f03000f;
		public static final int simple_spinner_dropdown_item=0x7f030010;
		public static final int simple_spinner_item=0x7f030011;
		public static final int splash=0x7f030012;
		public static final int timeline_item=0x7f030013;
	}
	public static final class menu {
		public static final int browser_menu=0x7f080000;
	}
	public static final class raw {
		public static final int flip=0x7f050000;
	}
	public static final class string {
		public static final int app_name=0x7f060001;
		public static final int archive=0x7f06000c;
		public static final int archive_empty=0x7f060015;
		public static final int article=0x7f060017;
		public static final int audio_enabled=0x7f06001b;
		public static final int btnOpen=0x7f060002;
		public static final int buy=0x7f060006;
		public static final int credits=0x7f060008;
		public static final int date=0x7f060009;
		public static final int dummy_date=0x7f06000e;
		public static final int edition=0x7f060007;
		public static final int exit=0x7f06000a;
		public static final int further_info=0x7f060011;
		public static final int gradient_overlay_description=0x7f060010;
		public static final int hd=0x7f06001a;
		public static final int hello=0x7f060000;
		public static final int login=0x7f060013;
		public static final int logout=0x7f060014;
		public static final int no_user=0x7f06000d;
		public static final int pages=0x7f060019;
		public static final int read=0x7f06000b;
		public static final int restore=0x7f06001c;
		public static final int search=0x7f060018;
		public static final int select=0x7f060016;
		public static final int select_date=0x7f060004;
		public static final int subscriber_login=0x7f060012;
		public static final int timeline_item_description=0x7f06000f;
		public static final int txt_select_edition=0x7f060003;
		public static final int txt_seleziona_edizione=0x7f060005;
		public static final int warning=0x7f06001d;
	}
	public static final class style {
		public static final int Scroller=0x7f070000;
	}
	public static final class styleable {
		public static final int[] EcoGallery;
		public static final int[] CustomAbsSpinner;
		public static final int[] ScrollLayout;
		public static final int EcoGallery_gravity=0;
		public static final int EcoGallery_animationDuration=1;
		public static final int EcoGallery_spacing=3;
		public static final int EcoGallery_unselectedAlpha=2;
		public static final int CustomAbsSpinner_entries=0;
		public static final int ScrollLayout_labelerFormat=1;
		public static final int ScrollLayout_labelerClass=0;
		public static final int ScrollLayout_childHeight=3;
		public static final int ScrollLayout_childWidth=2;
		static {
			EcoGallery = new int[] {
				0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
			};
			CustomAbsSpinner = new int[] {
				0x7f010005
			};
			ScrollLayout = new int[] {
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a
			};
		}
	}
}
