package cn.jalvetix.taxifinder;

public final class R {
	public static final class string {
		public static final int MARKET_NAME = 0x7f050001;
		public static final int app_name = 0x7f050003;
		public static final int check_network = 0x7f050018;
		public static final int comment = 0x7f050017;
		public static final int company_home = 0x7f050016;
		public static final int copyright = 0x7f050011;
		public static final int download_cancel = 0x7f05000c;
		public static final int download_sw = 0x7f05000b;
		public static final int email = 0x7f050013;
		public static final int goto_market = 0x7f05000e;
		public static final int hello = 0x7f050002;
		public static final int hf_market_uri = 0x7f050015;
		public static final int hf_name = 0x7f050014;
		public static final int locating = 0x7f050006;
		public static final int location_fail = 0x7f050007;
		public static final int maps_api_key = 0x7f050000;
		public static final int nearby = 0x7f050019;
		public static final int no_num = 0x7f050005;
		public static final int quit = 0x7f05000d;
		public static final int recommend = 0x7f050012;
		public static final int sure = 0x7f05000a;
		public static final int update_fail = 0x7f050010;
		public static final int update_fail_title = 0x7f05000f;
		public static final int update_message = 0x7f050009;
		public static final int update_message_title = 0x7f050008;
		public static final int wait = 0x7f050004;
	}
	
	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int city_list_item = 0x7f030001;
		public static final int main = 0x7f030002;
		public static final int taxi_item = 0x7f030003;
		public static final int taxi_list = 0x7f030004;
		public static final int update_progress = 0x7f030005;
	}
	
	public static final class id {
		public static final int about_button = 0x7f060010;
		public static final int address_text = 0x7f06000d;
		public static final int address_text_back = 0x7f06000b;
		public static final int call_button = 0x7f06000e;
		public static final int city_list = 0x7f060013;
		public static final int city_name = 0x7f060007;
		public static final int comment = 0x7f060002;
		public static final int company_name = 0x7f060009;
		public static final int copyright = 0x7f060006;
		public static final int email = 0x7f060001;
		public static final int launcher_progress = 0x7f060008;
		public static final int line = 0x7f060003;
		public static final int list_background = 0x7f060011;
		public static final int logo = 0x7f060000;
		public static final int phone_num = 0x7f06000f;
		public static final int phone_num_button = 0x7f060012;
		public static final int progress = 0x7f060014;
		public static final int progress_num = 0x7f060015;
		public static final int recommend_item = 0x7f060005;
		public static final int refresh = 0x7f06000c;
		public static final int telephone = 0x7f06000a;
		public static final int text_recommned = 0x7f060004;
	}
	
	public static final class drawable {
		public static final int about = 0x7f020000;
		public static final int about_logo = 0x7f020001;
		public static final int bg = 0x7f020002;
		public static final int bg_taxi = 0x7f020003;
		public static final int bg_text = 0x7f020004;
		public static final int button = 0x7f020005;
		public static final int button2 = 0x7f020006;
		public static final int call_button = 0x7f020007;
		public static final int comment = 0x7f020008;
		public static final int five_star = 0x7f020009;
		public static final int hf_logo = 0x7f02000a;
		public static final int icon = 0x7f02000b;
		public static final int list = 0x7f02000c;
		public static final int list_background = 0x7f02000d;
		public static final int list_selector = 0x7f02000e;
		public static final int listdown = 0x7f02000f;
		public static final int listup = 0x7f020010;
		public static final int location_text = 0x7f020011;
		public static final int refresh = 0x7f020012;
		public static final int title = 0x7f020013;
	}
	
	public static final class attr {
	}
	
	public static final class anim {
		public static final int layout_bottom_to_top_slide = 0x7f040000;
		public static final int slide_right = 0x7f040001;
	}
}
