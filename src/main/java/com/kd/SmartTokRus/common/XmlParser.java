/*
 * Downloads coupon listings, a user's purchased coupons and help texts as XML over HTTP, turns
 * each row into a ProdItem, and keeps the results in static lists that every instance shares, read
 * back through getItems by key. Each loading method replaces its own lists, streams the document
 * through an XmlPullParser, and appends an item whenever a row end tag arrives. While a load runs,
 * isComplete is false and parseCount tracks the rows seen. Any exception ends the load, nulls the
 * lists being built and sets errorType to 1. setRegionItem regroups the today and store lists by
 * region label, so it must run after a successful setItems.
 */
package com.kd.SmartTokRus.common;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {

	public static final String PROD_URL = "http://mobile.coupon-app.example/app/CouponXml2.php"; 
	/**
	 * Keys accepted by getItems; each one selects one of the static lists below.
	 */
	public static final String TOTAL_ITEM = "total";
	public static final String TODAY_ITEM = "today";
	public static final String STORE_ITEM = "store";
	public static final String TODAY_REGION_ITEM = "today_region";
	public static final String STORE_REGION_ITEM = "store_region";
	public static final String MY_COUPON_ITEM = "my_coupon_item";
	public static final String MY_ALL_COUPN_ITEM = "my_all_coupon_item";
	public static final String QNA_ITEM = "qna_item";
	public static final String INFO_ITEM = "info_item";
	/**
	 * Shared by every instance. Each load assigns new list objects rather than clearing the old
	 * ones, so a list obtained earlier keeps its old contents. A failed load leaves the matching
	 * field null.
	 */
	private static ArrayList<ProdItem> totalItems;
	private static ArrayList<ProdItem> todayItems;
	private static ArrayList<ProdItem> storeItems;
	private static ArrayList<ProdItem> todayRegionItems;
	private static ArrayList<ProdItem> storeRegionItems;
	private static ArrayList<ProdItem> myCouponItems;
	private static ArrayList<ProdItem> qnaItems;
	private static ArrayList<ProdItem> infoItems;
	
	/**
	 * Per-instance header values from the last setItems run. They are not reset when a run starts,
	 * so they keep their old values if the new document omits them.
	 */
	private String date;
	private String time;
	private int eventCount;
	/**
	 * Holds the number of rows added so far plus one and is updated after every parser event, so
	 * it reads 4 once three rows are in.
	 */
	private int parseCount;
	/**
	 * False while a load or a regroup runs, and true after it ends, whether or not it failed.
	 */
	private boolean isComplete = false;
	/**
	 * 0 means no error; 1 means the last load threw.
	 */
	private int errorType = 0;
	
	/**
	 * Region labels in display order; setRegionItem matches item regions against them by exact
	 * string equality.
	 */
	public final String[] sections = {"서울", "경기", "부산", "인천", "대전", "대구", "강원", "충청", "전라", "경상", "제주", "전국"};
	
	public XmlParser() {
		setErrorType(0);
	}
	
	/**
	 * Returns the shared list itself, not a copy. It gives null for any key other than the eight
	 * handled here (MY_ALL_COUPN_ITEM included), and for a list that failed to load or was never
	 * loaded.
	 */
	public static ArrayList<ProdItem> getItems(String type) {
		if (type.equals(TOTAL_ITEM)) {
			return totalItems;
		} else if (type.equals(TODAY_ITEM)) {
			return todayItems;
		} else if (type.equals(STORE_ITEM)) {
			return storeItems;
		} else if (type.equals(TODAY_REGION_ITEM)) {
			return todayRegionItems;
		} else if (type.equals(STORE_REGION_ITEM)) {
			return storeRegionItems;
		} else if (type.equals(MY_COUPON_ITEM)) {
			return myCouponItems;
		} else if (type.equals(QNA_ITEM)) {
			return qnaItems;
		} else if (type.equals(INFO_ITEM)) {
			return infoItems;
		} else {
			return null;
		}
	}
	
	/**
	 * Builds region-grouped lists from todayItems and storeItems. Both must be non-null, so this
	 * has to follow a successful setItems. An item whose region is null throws here, and this
	 * method has no catch.
	 */
	public void setRegionItem() {
		setComplete(false);
		if (todayRegionItems != null) {
			todayRegionItems = null;
		}
		if (storeRegionItems != null) {
			storeRegionItems = null;
		}
		todayRegionItems = new ArrayList<ProdItem>();
		storeRegionItems = new ArrayList<ProdItem>();
		
		// Pass 0 fills todayRegionItems with a header item before each label; pass 1 fills
		// storeRegionItems with no headers. Example: two today items in sections[0] and one in
		// sections[2] give 12 headers plus 3 items, with the pair after the first header and the
		// single one after the third.
		for (int j = 0; j < 2; j++) {
			ArrayList<ProdItem> list = new ArrayList<ProdItem>();
			ArrayList<ProdItem> superList = j == 0 ? todayItems : storeItems;
			
			for (int i = 0; i < sections.length; i++) {
				if (j == 0) {
					ProdItem item = new ProdItem();
					item.setSection(true);
					item.setMainname(sections[i]);
					list.add(item);
				}
				// Items keep their source order within a label; an item whose region matches no
				// label is left out.
				for (int k = 0; k < superList.size(); k++) {
					if (superList.get(k).getRegion().equals(sections[i])) {
						list.add(superList.get(k));
					}
				}
			}
			
			if (j == 0) {
				todayRegionItems = list;
			} else {
				storeRegionItems = list;
			}
		}
		
		setComplete(true);
	}
	
	/**
	 * Loads the main listing from url into totalItems. Items whose type is today also go into
	 * todayItems, and items whose type is special also go into storeItems; any other type goes to
	 * totalItems only.
	 */
	public void setItems(String url) {
		setErrorType(0);
		setComplete(false);
		
		if (totalItems != null) {
			totalItems = null;
		}
		if (todayItems != null) {
			todayItems = null;
		}
		if (storeItems != null) {
			storeItems = null;
		}
		
		totalItems = new ArrayList<XmlParser.ProdItem>();
		todayItems = new ArrayList<XmlParser.ProdItem>();
		storeItems = new ArrayList<XmlParser.ProdItem>();
		
		InputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			URL url2 = new URL(url);
	        in = url2.openStream();
	        xpp.setInput(in, "utf-8");
			
			ProdItem item = null;
			int eventType = xpp.getEventType();
			// The counter starts at 1 and rises by one for each row added, so parseCount is the
			// row count plus one.
			int count = 1;
			setParseCount(count);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Skips the start-document event; only start and end tags are acted on.
				if (eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String name = xpp.getName();
						
						// nextText reads the element's text and leaves the parser on that
						// element's end tag. As a result the loop never sees the end tags of field
						// elements, only those of containers such as row.
						if (name.equals("date")) {
							setDate(xpp.nextText());
						}
						
						if (name.equals("time")) {
							setTime(xpp.nextText());
						}
						
						if (name.equals("eventcount")) {
							// Non-numeric text throws NumberFormatException, which ends the whole
							// load through the catch below.
							setEventCount(Integer.parseInt(xpp.nextText()));
						}
						
						// A new item begins at each type tag, so every row must list type before
						// its other fields. A field tag met before the first type tag finds item
						// null, and the load fails.
						if (name.equals("type")) {
							item = new ProdItem();
							item.setType(xpp.nextText());
						}
						
						if (name.equals("code")) {
							item.setCode(xpp.nextText());
						}
						
						if (name.equals("price_org")) {
							item.setPrice_org(xpp.nextText());
						}
						
						if (name.equals("price_per")) {
							item.setPrice_per(xpp.nextText());
						}
						
						if (name.equals("price")) {
							item.setPrice(xpp.nextText());
						}
						
						if (name.equals("mainimg")) {
							item.setMainimg(xpp.nextText());
						}
						
						if (name.equals("mainimgoriginal")) {
							item.setMainimgoriginal(xpp.nextText());
						}
						
						if (name.equals("mainimgdetail")) {
							item.setMainimgdetail(xpp.nextText());
						}
						
						if (name.equals("address")) {
							item.setAddress(xpp.nextText());
						}
						
						if (name.equals("nownumber")) {
							item.setNownumber(xpp.nextText());
						}
						
						if (name.equals("enddate")) {
							item.setEnddate(xpp.nextText());
						}
						
						if (name.equals("mainname")) {
							item.setMainname(xpp.nextText());
						}
						
						if (name.equals("mincount")) {
							item.setMincount(xpp.nextText());
						}
						
						if (name.equals("limittime")) {
							item.setLimittime(xpp.nextText());
						}
						
						if (name.equals("region")) {
							item.setRegion(xpp.nextText());
						}
						
						if (name.equals("subRegion")) {
							item.setSubRegion(xpp.nextText());
						}
						
						if (name.equals("phone")) {
							item.setPhone(xpp.nextText());
						}
						
						if (name.equals("homepage")) {
							item.setHomepage(xpp.nextText());
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// A finished item is added at each row end tag. drawImg and section are
						// forced to false, so these items are never treated as region headers.
						if (xpp.getName().equals("row")) {
							if (totalItems != null) {
								if (item != null) {
									count++;
									item.setDrawImg(false);
									item.setSection(false);
									totalItems.add(item);
									if (item.getType().equals("today")) {
										if (todayItems != null) {
											todayItems.add(item);
										}
									}
									if (item.getType().equals("special")) {
										if (storeItems != null) {
											storeItems.add(item);
										}
									}
								}
							}
						}
					}
				}
				eventType = xpp.next();
				setParseCount(count);
			}
			
		} catch (Exception e) {
			// Any failure, including network and parse errors, discards all three lists, so
			// getItems returns null for them until the next successful load.
			totalItems = null;
			todayItems = null;
			storeItems = null;
			setErrorType(1);
		} finally {
			try {
				// Errors while closing are ignored; the outcome of the load already stands.
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		
		// This is set on both success and failure, so callers must check errorType as well.
		setComplete(true);
	}
	
	/**
	 * Loads the user's coupons from url into myCouponItems. Unlike setItems, a new item starts at
	 * each row start tag, so fields may come in any order within a row. A field tag before the
	 * first row tag fails the load.
	 */
	public void setMyCouponItems(String url) {
		setErrorType(0);
		setComplete(false);
		// Writes the full url to the debug log under the tag test.
		Log.d("test", "url : " + url);
		if (myCouponItems != null) {
			myCouponItems = null;
		}
		myCouponItems = new ArrayList<XmlParser.ProdItem>();
		
		InputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			URL url2 = new URL(url);
	        in = url2.openStream();
	        xpp.setInput(in, "utf-8");
			
			ProdItem item = null;
			int eventType = xpp.getEventType();
			int count = 1;
			setParseCount(count);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						
						String name = xpp.getName();
						
						if (name.equals("row")) {
							item = new ProdItem();
						}
						
						if (name.equals("type")) {
							item.setType(xpp.nextText());
						}
						
						if (name.equals("order_id")) {
							item.setOrderId(xpp.nextText());
						}
						
						if (name.equals("mainname")) {
							item.setMainname(xpp.nextText());
						}
						
						if (name.equals("name")) {
							item.setName(xpp.nextText());
						}
						
						if (name.equals("count")) {
							item.setCount(xpp.nextText());
						}
						
						if (name.equals("price")) {
							item.setPrice(xpp.nextText());
						}
						
						if (name.equals("use_name")) {
							item.setUseName(xpp.nextText());
						}
						
						if (name.equals("use_count")) {
							item.setUseCount(xpp.nextText());
						}

						if (name.equals("sale_price")) {
							item.setSalePrice(xpp.nextText());
						}
						
						// The regdate tag is stored as orderDate, not regDate.
						if (name.equals("regdate")) {
							item.setOrderDate(xpp.nextText());
						}
						
						if (name.equals("sdate")) {
							item.setsDate(xpp.nextText());
						}
						
						if (name.equals("edate")) {
							item.seteDate(xpp.nextText());
						}
						
						if (name.equals("phone")) {
							item.setPhone(xpp.nextText());
						}
						
						if (name.equals("homepage")) {
							item.setHomepage(xpp.nextText());
						}
						
						if (name.equals("code")) {
							item.setCode(xpp.nextText());
						}
						
						if (name.equals("price_org")) {
							item.setPrice_org(xpp.nextText());
						}
						
						if (name.equals("price_per")) {
							item.setPrice_per(xpp.nextText());
						}
						
						if (name.equals("mainimg")) {
							item.setMainimg(xpp.nextText());
						}
						
						if (name.equals("mainimgoriginal")) {
							item.setMainimgoriginal(xpp.nextText());
						}
						
						if (name.equals("mainimgdetail")) {
							item.setMainimgdetail(xpp.nextText());
						}
						
						if (name.equals("address")) {
							item.setAddress(xpp.nextText());
						}
						
						if (name.equals("nownumber")) {
							item.setNownumber(xpp.nextText());
						}
						
						if (name.equals("mincount")) {
							item.setMincount(xpp.nextText());
						}
						
						if (name.equals("limittime")) {
							item.setLimittime(xpp.nextText());
						}
						
						if (name.equals("subRegion")) {
							item.setSubRegion(xpp.nextText());
						}
						
						if (name.equals("region")) {
							item.setRegion(xpp.nextText());
						}
						
					} else if (eventType == XmlPullParser.END_TAG) {
						// Each row end appends the item built since that row's start tag.
						if (xpp.getName().equals("row")) {
							if (myCouponItems != null) {
								if (item != null) {
									count++;
									myCouponItems.add(item);
								}
							}
						}
					}
				}
				eventType = xpp.next();
				setParseCount(count);
			}
			
		} catch (Exception e) {
			// On failure myCouponItems becomes null, so getItems(MY_COUPON_ITEM) returns null.
			setErrorType(1);
			myCouponItems = null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		
		setComplete(true);
	}
	
	/**
	 * Loads two fixed sources in order. Pass 0 fills qnaItems from question and answer tags, and
	 * pass 1 fills infoItems from title and content tags; both store their text in the item's
	 * title and content fields.
	 */
	public void setSettingItems() {
		setErrorType(0);
		String[] urls = {"http://mobile.coupon-app.example/app/FaqXml.php?page=all", 
				"http://mobile.coupon-app.example/app/NoticeXml.php?page=all"};
		setComplete(false);
		for (int i = 0; i < urls.length; i++) {
			if (i == 0) {
				if (qnaItems != null) {
					qnaItems = null;
				}
				qnaItems = new ArrayList<XmlParser.ProdItem>();
			} else {
				if (infoItems != null) {
					infoItems = null;
				}
				infoItems = new ArrayList<XmlParser.ProdItem>();
			}
			InputStream in = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				URL url2 = new URL(urls[i]);
		        in = url2.openStream();
		        xpp.setInput(in, "utf-8");
				
				ProdItem item = null;
				int eventType = xpp.getEventType();
				// parseCount restarts at 1 for each source.
				int count = 1;
				setParseCount(count);
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							
							String name = xpp.getName();
							
							if (name.equals("row")) {
								item = new ProdItem();
							}
							if (i == 0) {
								if (name.equals("question")) {
									item.setTitle(xpp.nextText());
								}
								
								if (name.equals("answer")) {
									item.setContent(xpp.nextText());
								}
							} else {
								if (name.equals("title")) {
									item.setTitle(xpp.nextText());
								}
								
								if (name.equals("content")) {
									item.setContent(xpp.nextText());
								}
							}
							
						} else if (eventType == XmlPullParser.END_TAG) {
							if (xpp.getName().equals("row")) {
								if (i == 0) {
									if (qnaItems != null) {
										if (item != null) {
											count++;
											qnaItems.add(item);
										}
									}
								} else {
									if (infoItems != null) {
										if (item != null) {
											count++;
											infoItems.add(item);
										}
									}
								}
							}
						}
					}
					eventType = xpp.next();
					setParseCount(count);
				}
				
			} catch (Exception e) {
				if (i == 0) {
					qnaItems = null;
				} else {
					infoItems = null;
				}
				setErrorType(1);
				// A failure in pass 0 stops the loop, so infoItems is not rebuilt and keeps
				// whatever it held before this call.
				break;
			} finally {
				try {
					if (in != null) in.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached after both passes or after the break, so errorType tells which case happened.
		setComplete(true);
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getEventCount() {
		return eventCount;
	}
	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}
	public int getParseCount() {
		return parseCount;
	}
	public void setParseCount(int parseCount) {
		this.parseCount = parseCount;
	}
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	public int getErrorType() {
		return errorType;
	}
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	/**
	 * Holds one parsed row. It is an inner class, not a static one, so it is created through an
	 * XmlParser instance. Each loader fills only the fields its tags map to and leaves the rest
	 * null.
	 */
	public class ProdItem {
		private String type;
		private String code;
		private String price_org;
		private String price_per;
		private String price;
		private String mainimg;
		private String mainimgoriginal;
		private String mainimgdetail;
		private String address;
		private String nownumber;
		private String enddate;
		private String mainname;
		private String mincount;
		private String limittime;
		private String region;
		private String subRegion;
		private boolean drawImg;
		/**
		 * True only for the header items that setRegionItem creates, which carry nothing but a
		 * label in mainname.
		 */
		private boolean section;
		private String couponBuyDate;
		private String couponPeriod;
		private String orderId;							// 쿠폰번호
		private String name;							// 쿠폰명
		private String count;							// 수량
		private String useName;							// 사용처 이름
		private String useCount;						// 사용횟수
		private String salePrice;						// 판매금액
		private String regDate;
		private String orderDate;						// 쿠폰구매날짜
		private String sDate;							// 구매유효기간 시작날짜
		private String eDate;							// 구매유효기간 끝날짜
		private String title;							// 질문, 제목
		private String content;							// 대답, 내용
		private String phone;
		private String homepage;
		
		public ProdItem() {
			
		}
		
		/**
		 * Fills the listing fields only; type, the coupon-order fields, title, content, phone,
		 * homepage and drawImg keep their defaults.
		 */
		public ProdItem(String code, String price_org, String price_per,
				String price, String mainimg, String mainimgoriginal,
				String mainimgdetail, String address, String nownumber,
				String enddate, String mainname, String mincount,
				String limittime, String region, String subRegion, boolean section) {
			super();
			this.code = code;
			this.price_org = price_org;
			this.price_per = price_per;
			this.price = price;
			this.mainimg = mainimg;
			this.mainimgoriginal = mainimgoriginal;
			this.mainimgdetail = mainimgdetail;
			this.address = address;
			this.nownumber = nownumber;
			this.enddate = enddate;
			this.mainname = mainname;
			this.mincount = mincount;
			this.limittime = limittime;
			this.region = region;
			this.subRegion = subRegion;
			this.section = section;
		}
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}

		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		/**
		 * The price getters return comma-grouped text while the setters store the raw string.
		 * Passing a getter's result back to a setter therefore stores text that already has
		 * commas.
		 */
		public String getPrice_org() {
			return transStringToPrice(price_org);
		}
		public void setPrice_org(String price_org) {
			this.price_org = price_org;
		}
		public String getPrice_per() {
			return price_per;
		}
		public void setPrice_per(String price_per) {
			this.price_per = price_per;
		}
		public String getPrice() {
			return transStringToPrice(price);
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getMainimg() {
			return mainimg;
		}
		public void setMainimg(String mainimg) {
			this.mainimg = mainimg;
		}
		public String getMainimgoriginal() {
			return mainimgoriginal;
		}
		public void setMainimgoriginal(String mainimgoriginal) {
			this.mainimgoriginal = mainimgoriginal;
		}
		public String getMainimgdetail() {
			return mainimgdetail;
		}
		public void setMainimgdetail(String mainimgdetail) {
			this.mainimgdetail = mainimgdetail;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getNownumber() {
			return nownumber;
		}
		public void setNownumber(String nownumber) {
			this.nownumber = nownumber;
		}
		public String getEnddate() {
			return enddate;
		}
		public void setEnddate(String enddate) {
			this.enddate = enddate;
		}
		public String getMainname() {
			return mainname;
		}
		public void setMainname(String mainname) {
			this.mainname = mainname;
		}
		public String getMincount() {
			return mincount;
		}
		public void setMincount(String mincount) {
			this.mincount = mincount;
		}
		public String getLimittime() {
			return limittime;
		}
		public void setLimittime(String limittime) {
			this.limittime = limittime;
		}
		public String getRegion() {
			return region;
		}
		public void setRegion(String region) {
			this.region = region;
		}
		public String getSubRegion() {
			return subRegion;
		}
		public void setSubRegion(String subRegion) {
			this.subRegion = subRegion;
		}
		public boolean isDrawImg() {
			return drawImg;
		}
		public void setDrawImg(boolean drawImg) {
			this.drawImg = drawImg;
		}
		public boolean isSection() {
			return section;
		}
		public void setSection(boolean section) {
			this.section = section;
		}
		public String getCouponPeriod() {
			return couponPeriod;
		}
		public void setCouponPeriod(String couponPeriod) {
			this.couponPeriod = couponPeriod;
		}
		public String getCouponBuyDate() {
			return couponBuyDate;
		}
		public void setCouponBuyDate(String couponBuyDate) {
			this.couponBuyDate = couponBuyDate;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getUseName() {
			return useName;
		}

		public void setUseName(String useName) {
			this.useName = useName;
		}

		public String getUseCount() {
			return useCount;
		}

		public void setUseCount(String useCount) {
			this.useCount = useCount;
		}

		/**
		 * Formatted like getPrice; a null sale price comes back as an empty string.
		 */
		public String getSalePrice() {
			return transStringToPrice(salePrice);
		}

		public void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}

		public String getRegDate() {
			return regDate;
		}

		public void setRegDate(String regDate) {
			this.regDate = regDate;
		}

		public String getOrderDate() {
			return orderDate;
		}

		public void setOrderDate(String orderDate) {
			this.orderDate = orderDate;
		}

		public String getsDate() {
			return sDate;
		}

		public void setsDate(String sDate) {
			this.sDate = sDate;
		}

		public String geteDate() {
			return eDate;
		}

		public void seteDate(String eDate) {
			this.eDate = eDate;
		}
		
		/**
		 * Title and content hold either a FAQ question and answer or a notice title and body,
		 * depending on which pass of setSettingItems built the item.
		 */
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getHomepage() {
			return homepage;
		}

		public void setHomepage(String homepage) {
			this.homepage = homepage;
		}

		// Inserts a comma every three digits, counting from the right
		public String transStringToPrice(String price) {
			// Null or empty input gives an empty string. Example for 1234567: characters are
			// prepended from the right, and a comma is put in front after the 3rd and 6th, giving
			// 1,234,567.
			String reStr = "";
			if (price != null) {
				int temp = price.length();
				for (int i = 1; i < price.length() + 1; i++) {
					reStr = price.substring(temp - 1, temp) + reStr;
					// This bound stops a leading comma when the length is a multiple of three, so
					// 123456 gives 123,456 rather than ,123,456.
					if (i < price.length()) {
						if (i > 2) {
							if (i % 3 == 0) {
								reStr = "," + reStr;
							}
						}
					}
					// temp moves one character left each round, so substring(temp - 1, temp)
					// always picks the next character to prepend.
					temp--;
				}
			}
			return reStr;
		}
	}
}
