package com.aliyun.qupai.qusdk;

public final class R {
	public static final class attr {
		public static final int minTextSize = 0x7f030160;
		public static final int precision = 0x7f0301a6;
		public static final int sizeToFit = 0x7f0301fb;
	}
	public static final class string {
		public static final int app_name = 0x7f0c0191;
	}
	public static final class styleable {
		public static final int AutofitTextView_minTextSize = 0;
		public static final int AutofitTextView_precision = 1;
		public static final int AutofitTextView_sizeToFit = 2;

		public static final int[] AutofitTextView = { 0x7f030160, 0x7f0301a6,
				0x7f0301fb };
	}
}
