package com.branolor.qrcode;

public final class R {
	private R() {}

	public static final class color {
		public static final int contents_text=0x7f05004a;
		public static final int grgray=0x7f050067;
		public static final int help_button_view=0x7f05006a;
		public static final int transparent=0x7f0500e1;
		public static final int help_view=0x7f05006b;
		public static final int bg_color=0x7f050029;
		public static final int share_text=0x7f0500cf;
		public static final int result_image_border=0x7f0500be;
		public static final int sbc_page_number_text=0x7f0500c9;
		public static final int possible_result_points=0x7f0500b4;
		public static final int sbc_list_item=0x7f0500c8;
		public static final int share_view=0x7f0500d0;
		public static final int status_view=0x7f0500d3;
		public static final int viewfinder_frame=0x7f0500e2;
		public static final int sbc_header_view=0x7f0500c6;
		public static final int result_view=0x7f0500c2;
		public static final int encode_view=0x7f050061;
		public static final int sbc_header_text=0x7f0500c5;
		public static final int result_points=0x7f0500c0;
		public static final int sbc_layout_view=0x7f0500c7;
		public static final int header=0x7f050069;
		public static final int result_text=0x7f0500c1;
		public static final int status_text=0x7f0500d2;
		public static final int result_minor_text=0x7f0500bf;
		public static final int sbc_snippet_text=0x7f0500ca;
		public static final int viewfinder_mask=0x7f0500e4;
		public static final int viewfinder_laser=0x7f0500e3;

		private color() {}
	}
    public static final class layout {
		public static final int activity_barcode_capture=0x7f0b001e; 
		public static final int main=0x7f0b0075;
		public static final int barcode_capture_actionbar=0x7f0b0044;
		public static final int camera=0x7f0b0045;

		private layout() {}
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f06004b;
		public static final int activity_vertical_margin=0x7f06004c;

		private dimen() {}
	}
    public static final class drawable {
		public static final int code128=0x7f07008e;
		public static final int btn_back=0x7f07006a;

		private drawable() {}
	}
	public static final class string {
		public static final int title_activity_bar_code_capture = 0x7f0f006a;
		public static final int app_name = 0x7f0f002b;
		public static final int action_settings = 0x7f0f0028;
		public static final int hello = 0x7f0f003a;
        public static final int hello_world = 0x7f0f003c;

		private string() {}
	}

	public static final class raw {
		public static final int beep = 0x7f0e0000;
		public static final int beep2 = 0x7f0e0001;
		public static final int realm_properties = 0x7f0e0003;

		private raw() {}
	}
    public static final class id {
		public static final int decode_failed=0x7f080057;
		public static final int iv_qr_image=0x7f08017f;
		public static final int btn_back=0x7f080031;
        public static final int textView = 0x7f080229;
        public static final int et_qr_string=0x7f08006f;
        public static final int btn_cancel_scan=0x7f080032;
        public static final int search_book_contents_failed=0x7f0801f7;
        public static final int restart_preview=0x7f0801dc;
        public static final int ex_imageView=0x7f080071;
        public static final int btn_add_qrcode=0x7f080030;
        public static final int return_scan_result = 0x7f0801dd;
        public static final int launch_product_query = 0x7f08018d;
        public static final int btn_scan_barcode = 0x7f080037;
        public static final int preview_view = 0x7f0801cd;
        public static final int decode = 0x7f080056;
        public static final int tv_scan_result = 0x7f080252;
        public static final int encode_failed = 0x7f080067;
        public static final int encode_succeeded = 0x7f080068;
        public static final int quit=0x7f0801d1;
        public static final int search_book_contents_succeeded = 0x7f0801f8;
        public static final int auto_focus = 0x7f080023;
        public static final int id_actionbar_title=0x7f08008c;
        public static final int decode_succeeded=0x7f080058;

        public static final int viewfinder_view=0x7f080260;
		public static final int include=0x7f080170;

		private id() {}
	}
}
