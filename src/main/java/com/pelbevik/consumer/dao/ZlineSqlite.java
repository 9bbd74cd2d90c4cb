/*
 * Keeps a local shopping cart in SQLite, along with cached product, shop, delivery and per-shop
 * order-reference rows, saved delivery addresses and location search keywords. Every public method
 * loads the shared db field from the helper, runs its statements and calls closeDB before a normal
 * return, so no connection is held between calls. insertOrder adds or merges one order row per
 * product attribute and, the first time a shop appears, also writes its shop, delivery and
 * reference rows. getAllOrders joins these rows back into one TerminalOrder per shop, with its
 * product list and totals. updateCarOrders refreshes the cached rows from cart data, and
 * getShopConsumes and getShopConsumeInfo derive settlement amounts and request JSON from the same
 * tables.
 */
package com.pelbevik.consumer.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.ShopConsumation;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalOrderReferences;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.entity.TerminalUserAddressEntity;
import com.pelbevik.consumer.jsonbean.ProductAndPriceBean;
import com.pelbevik.consumer.jsonbean.ShopCarBean;
import com.pelbevik.consumer.utils.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 订单数据库操作
 */
public class ZlineSqlite {

	/**
	 * Helper singleton taken from ZlineSqliteOpenHelper.getInstance in the constructor; every
	 * database handle in this class is opened through it.
	 */
	private ZlineSqliteOpenHelper dataBaseOpenHelper;
	/**
	 * Handle shared by all methods and replaced on every open. A nested call such as
	 * getAllProducts or getShopProducts reassigns and closes it, so a caller must finish with its
	 * own cursor before making that call.
	 */
	private SQLiteDatabase db;

	public ZlineSqlite(Context context)
	{
		dataBaseOpenHelper = ZlineSqliteOpenHelper.getInstance(context);
	}
	
	/**
	 * Opens the writable database into db; when the helper is null, db keeps its previous value.
	 */
	private void getWritesDB()
	{
		if (dataBaseOpenHelper != null)
		{
			db = dataBaseOpenHelper.getWritableDatabase();
		}
	}
	
	/**
	 * Also uses getWritableDatabase, so reading methods get the same kind of handle as writing
	 * ones.
	 */
	private void getReadsDB()
	{
		if (dataBaseOpenHelper != null)
		{
			db = dataBaseOpenHelper.getWritableDatabase();
		}
	}
	
	/**
	 * Closes the handle but leaves the reference in db; the next open overwrites it.
	 */
	private void closeDB()
	{
		if (db != null)
		{
			db.close();
		}
	}
	
	
	/**
	 * 获取所有订单商品总数
	 */
	public int getOrderNumAmount()
	{
		// Sums quantities over every order row, whatever its selected or inside flags. An
		// aggregate without GROUP BY always returns one row, and on an empty table that row holds
		// NULL.
		getReadsDB();
		int num = 0;
		String sql = "select sum(number) from order_table";
		Cursor cur = db.rawQuery(sql, null);
		if (cur.moveToNext())
		{
			num = cur.getInt(0);
		}
		cur.close();
		closeDB();
		return num;
	}
	

	/**
	 * 清空所有有选中的商品
	 */
	public void clearSelectedProducts()
	{
		getWritesDB();
		
		// Removes only order rows flagged selected=1; the cached product, shop and delivery rows
		// stay.
		String sql = "delete from order_table where selected=1";
		
		db.execSQL(sql);
		closeDB();
	}

	/**
	 * 添加新的订单
	 */
	public synchronized void insertOrder(TerminalOrder order)
	{
			// The count decides between merging and inserting. An existing row for this shop and
			// attribute gets its quantity increased. Otherwise a new row is inserted with
			// selected=1 and inside=1, and product, shop, delivery and reference rows are added
			// where the lookups find none.
			getWritesDB();

			// count(*) without GROUP BY yields exactly one row, so moveToNext succeeds. The left
			// join is on shopid, so productname comes from one of the shop's product rows and only
			// num > 0 decides the branch.
			String sql = "select count(*) ,  product_table.productname"
					+ " from order_table "
					+ " left outer join product_table"
					+ " on order_table.shopid = product_table.shopid"
					+ " where order_table.shopid = " + order.getShopId()
					+ " and order_table.productattrid = ?";

			Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(order.getProductAttrid()) });
			if (cur.moveToNext())
			{
				int num = cur.getInt(0);

				String productname = cur.getString(1);

				// The cursor is closed here because the branches below reuse both cur and sql for
				// new statements.
				cur.close();

				if (num > 0)
				{
					// Adds the requested quantity to the stored one. For example, a stored 3 plus
					// an order of 2 gives 5, and a negative order number lowers the count.
					sql = "update order_table set number = number + " + order.getNumber()
							+ " where order_table.productattrid = ?";

					db.execSQL(sql, new Object[] { order.getProductAttrid() });
				} else
				{
					// With no existing row, a zero or negative quantity writes nothing at all, not
					// even the cached shop data.
					if (order.getNumber() <= 0)
					{
						closeDB();
						return;
					}
					sql = "insert into order_table (userphone , shopid , productid , productattrid , number , selected , inside) values (?,?,?,?,?,?,?)";

					db.execSQL(

					sql,

					new Object[] { order.getUserPhone(), order.getShopId(), order.getProductId(),
							order.getProductAttrid(), order.getNumber(), 1, 1 });

					// The product row is inserted only when the joined name fails
					// Assert.stringAssert. Its details come from the first element of getProducts,
					// so that list must not be empty.
					if (!Assert.stringAssert(productname, null))
					{
						sql = "insert into product_table (productattrid , productid , price , flaver , style , imgurl , shopid , productname , packcost ,productdesc)"

								+ " values (?,?,?,?,?,?,?,?,?,?)";

						db.execSQL(
								sql,
								new Object[] {
										order.getProductAttrid(),
										order.getProductId(),
										order.getProducts().get(0).getPrice(),
										order.getProducts().get(0).getFlaver(),
										order.getProducts().get(0).getStyle(),
										order.getProducts().get(0).getImageUrl(),
										order.getShopId(),
										order.getProducts().get(0).getProductName(),
										order.getProducts().get(0).getPackCost(),
										order.getProducts().get(0).getProductDesc() });
					}

					// Shop, delivery and order-reference rows are written together, and only when
					// no shop row holds a usable name. Because of this, getShop and
					// getDeliveryMethod must be non-null on a shop's first order.
					String shopname = null;
					sql = "select shop_table.shopname from shop_table where shopid = " + order.getShopId();
					cur = db.rawQuery(sql, null);
					if (cur.moveToNext())
					{
						shopname = cur.getString(0);
					}
					cur.close();
					if (!Assert.stringAssert(shopname, null))
					{

						sql="insert into shop_table (shopid , shopname , freepost , cutpost , pointx , pointy) values (?,?,?,?,?,?)";
						db.execSQL(sql,new Object[]{order.getShopId(),order.getShop().getShopName(),order.getShop().getFreePost(),
								order.getShop().getCutPost(),order.getShop().getPointX(),order.getShop().getPointY()});
						
						sql="insert into delivery_table (shopid , beginmoney , methodtype , deliveryfee, deliveryphone , deliverymethodid) values (?,?,?,?,?,?)";
						db.execSQL(sql,
								new Object[] { order.getShopId(),order.getDeliveryMethod().getBeginMoney(),order.getDeliveryMethod().getDeliveryMethodType(),
								order.getDeliveryMethod().getDeliveryFee(),order.getDeliveryMethod().getDeliveryPhone(),order.getDeliveryMethod().getDeliveryMethodId()});
						
						
						// Delivery method type 1 starts with the immediate-delivery label "即时送餐"
						// as its time. Other types leave translatetime unset until
						// updateOrderReferTable or updateCarOrders fills it.
						if (order.getDeliveryMethod().getDeliveryMethodType()==1) {
							sql="insert into order_refer_table  (userphone , shopid , translatetime) values(?,?,?)";
							db.execSQL(sql
									,new Object[]{order.getUserPhone(),order.getShopId(),"即时送餐"});
						}else {
							sql="insert into order_refer_table  (userphone , shopid) values(?,?)";
							db.execSQL(sql
									,new Object[]{order.getUserPhone(),order.getShopId()});
						}
						
						
					}

				}
			}
			closeDB();
	}

	/**
	 * 获取所有订单
	 */
	public synchronized ArrayList<TerminalOrder> getAllOrders(int insideType)
	{
		
			// Builds one TerminalOrder per shop from the order rows whose inside flag equals
			// insideType, then attaches the shop's products, delivery method, reference info and
			// computed totals.
			getReadsDB();
			
			// The left joins chain order to shop to delivery to reference. An order row still
			// appears when a cached row is missing, with null columns in place of the missing
			// data.
			String sql = "select order_table.userphone , order_table.productattrid , "
					+ "order_table.number , order_table.shopid , "
					+ "order_table.selected , order_table.inside ,  "

					+ "shop_table.shopname , shop_table.freepost , "
					+ "shop_table.cutpost , shop_table.isinbusiness , "

					+ "delivery_table.beginmoney , "
					+ "delivery_table.methodtype , "
					+ "delivery_table.deliveryfee, "
					+ "delivery_table.deliveryphone , "
					+ "delivery_table.deliverymethodid ,  "

					+ "order_refer_table.vouchercode , "
					+ "order_refer_table.voucherprice , "
					+ "order_refer_table.translatetime , "
					+ "order_refer_table.message "
					
					+ " from order_table "
					+ "left outer join shop_table on "
					+ "order_table.shopid = shop_table.shopid"
					+ " "

					+ "left outer join delivery_table on "
					+ "shop_table.shopid = delivery_table.shopid"
					+ " "

					+ "left outer join order_refer_table on "
					+ "order_refer_table.shopid = delivery_table.shopid"
					+ " where order_table.inside = " + insideType;

			Cursor cur = db.rawQuery(sql, null);
			// Each map is keyed by shop id and keeps only the first row seen for that shop.
			// attridandnum keeps the first quantity seen for each product attribute.
			HashMap<Integer, Shop> shops = new HashMap<Integer, Shop>();
			HashMap<Integer, TerminalOrder> orders = new HashMap<Integer, TerminalOrder>();
			HashMap<Integer, TerminalDeliveryMethod> deliveries = new HashMap<Integer, TerminalDeliveryMethod>();
			HashMap<Integer, TerminalOrderReferences> orderrefs = new HashMap<Integer, TerminalOrderReferences>();
			HashMap<String, Integer> attridandnum = new HashMap<String, Integer>();
			ArrayList<TerminalOrder> orderlist = new ArrayList<TerminalOrder>();

			while (cur.moveToNext())
			{
				Shop shop = new Shop();
				TerminalDeliveryMethod delmethod = new TerminalDeliveryMethod();
				TerminalOrder order = new TerminalOrder();
				TerminalOrderReferences orderref = new TerminalOrderReferences();

				String userphone = cur.getString(0);
				String productattrid = cur.getString(1);
				int number = cur.getInt(2);
				int shopid = cur.getInt(3);

				int selected = cur.getInt(4);
				int inside = cur.getInt(5);

				String shopname = cur.getString(6);
				float freepost = cur.getFloat(7);
				float cutpost = cur.getFloat(8);
				int isinbusiness = cur.getInt(9);

				float beginmoney = cur.getFloat(10);
				int methodtype = cur.getInt(11);
				float deliveryfee = cur.getFloat(12);
				String deliveryphone = cur.getString(13);
				long deliverymethoid = cur.getLong(14);

				String vouchercode = cur.getString(15);
				float voucherprice = cur.getFloat(16);
				String time = cur.getString(17);
				String message = cur.getString(18);
				
				// For example, rows (attr "11", 2) and then (attr "11", 5) leave 11 mapped to 2.
				if (!attridandnum.containsKey(productattrid))
					attridandnum.put(productattrid, number);

				shop.setShopName(shopname);
				shop.setShopId(shopid);
				shop.setFreePost(freepost);
				shop.setCutPost(cutpost);
				shop.setIsInBusiness(isinbusiness);

				if (!shops.containsKey(shopid))
					shops.put(shopid, shop);

				delmethod.setShopId(shopid);
				delmethod.setDeliveryFee(deliveryfee);
				delmethod.setDeliveryMethodType(methodtype);
				delmethod.setDeliveryPhone(deliveryphone);
				delmethod.setBeginMoney(beginmoney);
				delmethod.setDeliveryMethodId(deliverymethoid);

				if (!deliveries.containsKey(shopid))
					deliveries.put(shopid, delmethod);

				orderref.setShopId(shopid);
				orderref.setUserPhone(userphone);
				orderref.setMessage(message);
				orderref.setTranslateTime(time);
				orderref.setVoucherPrice(voucherprice);
				orderref.setVoucherCode(vouchercode);

				if (!orderrefs.containsKey(shopid))
					orderrefs.put(shopid, orderref);

				order.setUserPhone(userphone);
				order.setProductAttrid(productattrid);
				order.setShopId(shopid);
				order.setNumber(number);
				order.setInside(inside);
				order.setSelected(selected);

				// The order object comes from the shop's first row, so its own productattrid and
				// number describe that row only. The full item list is attached later from
				// getAllProducts.
				if (!orders.containsKey(shopid))
					orders.put(shopid, order);
			}
			// Closed before getAllProducts runs, because that call reassigns and closes db.
			cur.close();

			// Product lists cover every order row regardless of inside. Only shops present in the
			// filtered orders map are read from them, so the inside filter still applies per shop.
			HashMap<Integer, ArrayList<TerminalProduct>> shopproducts = getAllProducts();
			Set<Integer> set = orders.keySet();
			for (int shopid : set)
			{
				TerminalOrder order = orders.get(shopid);
				ArrayList<TerminalProduct> products = shopproducts
						.get(shopid);

				// A shop with no products is left out of the result entirely, even though it had
				// order rows.
				if (!Assert.listAssert(products))
					continue;

				for (int i = 0; i < products.size(); i++)
				{
					// Each product's quantity comes from the filtered order rows by attribute id,
					// not from the product query.
					if (products.get(i) != null)
						products.get(i).setNum(
								attridandnum.get(products.get(i)
										.getProductAttrId()));
				}

				TerminalDeliveryMethod delivery = deliveries
						.get(shopid);
				Shop shop = shops.get(shopid);
				TerminalOrderReferences refer = orderrefs.get(shopid);
				order.setShop(shop);
				order.setProducts(products);
				order.setDeliveryMethod(delivery);
				order.setOrderReferInfo(refer);

				// The totals multiply price and pack cost by quantity. For example, two items at
				// 12.5 with pack cost 1 give price 25 and pack cost 2.
				boolean isSelected = false;
				float price = 0;// 产品总价
				float cutpost = 0;// 包装费用
				for (TerminalProduct product : products)
				{
					if (product.getIsSelected() == 1)
						isSelected = true;

					price += (product.getPrice() * product.getNum());

					cutpost += (product.getPackCost() * product.getNum());

				}
				// The order is marked selected when any product is selected; otherwise it keeps
				// the flag from its first row.
				if (isSelected)
					order.setSelected(1);
				order.setTotalPackCost(cutpost);
				order.setTotalProdPrice(price);

				orderlist.add(order);
			}
			closeDB();
			return orderlist;
	}

	/**
	 * 获取所有的商品
	 */
	private HashMap<Integer, ArrayList<TerminalProduct>> getAllProducts()
	{
		// Returns product rows grouped by shop id, each carrying the selected flag of its order
		// row. It opens and closes db itself.
		HashMap<Integer, ArrayList<TerminalProduct>> products = new HashMap<Integer, ArrayList<TerminalProduct>>();
		getReadsDB();
		ArrayList<TerminalProduct> prods = new ArrayList<TerminalProduct>();

		String sql = "select product_table.shopid , product_table.productattrid , "
				+ "product_table.productid , product_table.productname , "
				+ "product_table.price , product_table.flaver , "
				+ "product_table.style , product_table.imgurl , "
				+ "product_table.packcost , order_table.selected "

				+ " from order_table inner join product_table "
				+ " on order_table.productattrid = product_table.productattrid";

		// The inner join yields a product only when an order row uses its attribute id, and yields
		// it once for each such row.
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext())
		{
			TerminalProduct product = new TerminalProduct();
			int shopid = cur.getInt(0);
			String productattrid = cur.getString(1);
			String productid = cur.getString(2);
			String productname = cur.getString(3);
			float price = cur.getFloat(4);
			String flaver = cur.getString(5);
			String style = cur.getString(6);
			String imgurl = cur.getString(7);
			float packcost = cur.getFloat(8);
			int isselected = cur.getInt(9);
			product.setShopId(shopid);
			product.setProductAttrId(productattrid);
			product.setProductId(productid);
			product.setPrice(price);
			product.setFlaver(flaver);
			product.setStyle(style);
			product.setImageUrl(imgurl);
			product.setPackCost(packcost);
			product.setProductName(productname);
			product.setIsSelected(isselected);
			// Appends to the shop's existing list or starts a new one. Calling put again on an
			// existing key stores the same list.
			if (products.containsKey(shopid))
			{
				prods = products.get(shopid);
				prods.add(product);
				products.put(shopid, prods);
			} else
			{
				prods = new ArrayList<TerminalProduct>();
				prods.add(product);
				products.put(shopid, prods);
			}
		}
		cur.close();
		closeDB();
		return products;
	}

	/**
	 * 获取某商户的需要结算的商品
	 * 
	 * @param shopid
	 * @return
	 */
	private HashMap<String, ArrayList<TerminalProduct>> getShopProducts(int shopid)
	{

		// Groups the shop's order rows by product id, as a string key, into lists of
		// attribute-level products carrying quantity, name, price, style and flavour;
		// getOrderNumInfos looks these lists up by the same id.
		getReadsDB();

		HashMap<String, ArrayList<TerminalProduct>> products = new HashMap<String, ArrayList<TerminalProduct>>();
		String sql = " select order_table.productid , order_table.productattrid , "
				+ "order_table.number ,  "
				+ "product_table.productname , "
				+ "product_table.price , "
				+ "product_table.style , "
				+ "product_table.flaver "

				+ "from order_table "
				+ "left outer join product_table "
				+ "on order_table.productattrid = product_table.productattrid "
				+ "where order_table.shopid = " + shopid;

		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext())
		{
			TerminalProduct product = new TerminalProduct();

			String productid = cur.getString(0);
			String productattrid = cur.getString(1);
			int num = cur.getInt(2);
			String productname = cur.getString(3);
			float price = cur.getFloat(4);
			String style = cur.getString(5);
			String flaver = cur.getString(6);

			product.setShopId(shopid);
			product.setProductId(productid);
			product.setProductAttrId(productattrid);
			product.setNum(num);
			product.setProductName(productname);
			product.setPrice(price);
			product.setStyle(style);
			product.setFlaver(flaver);

			// Rows with the same product id but different attributes end up in one list.
			ArrayList<TerminalProduct> productsTemp = products.get(productid);
			if (productsTemp == null)
			{
				productsTemp = new ArrayList<TerminalProduct>();
				productsTemp.add(product);
				products.put(product.getProductId(), productsTemp);
			} else
			{
				productsTemp.add(product);
				products.put(product.getProductId(), productsTemp);
			}
		}
		cur.close();
		closeDB();
		return products;
	}

	/**
	 * 获取商家消费信息
	 * 
	 * @param shopid
	 * @return
	 */
	public ArrayList<ShopConsumation> getShopConsumations(int shopid)
	{
		// Returns one entry per order row of the shop, with its quantity, product name, unit price
		// and a description built from flavour and style.
		getWritesDB();

		ArrayList<ShopConsumation> list = new ArrayList<ShopConsumation>();
		String sql = "select order_table.number ,  "
				+ "product_table.productname"
				+ " , product_table.price , "
				+ "product_table.flaver"
				+ " , product_table.style , "
				+ "product_table.packcost "
				+ " from order_table"
				+ " left outer join product_table on "
				+ "order_table.productattrid = product_table.productattrid "
				+ " where order_table.shopid = " + shopid;

		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext())
		{
			ShopConsumation b = new ShopConsumation();
			int number = cur.getInt(0);
			// Flavour and style are joined without a separator. For example, "spicy" and "large"
			// give "spicylarge", and a value that fails Assert.stringAssert is skipped.
			String productdict = "";
			String productname = cur.getString(1);

			float price = cur.getFloat(2);

			String flaver = cur.getString(3);
			String style = cur.getString(4);

			float packcost = cur.getFloat(5);

			if (Assert.stringAssert(flaver, null))
			{
				productdict += flaver;
			}
			if (Assert.stringAssert(style, null))
			{
				productdict += style;
			}
			b.setNumber(number);
			b.setProductName(productname);
			b.setProductDict(productdict);
			b.setPrice(price);
			list.add(b);

		}
		cur.close();
		closeDB();
		return list;
	}

	/**
	 * 删除某家的所有商品
	 * 
	 * @param shopid
	 */
	public void deleteOrder(int shopid)
	{
		getWritesDB();
		// Deletes only the shop's order rows; its cached product, shop, delivery and reference
		// rows remain.
		String sql = "delete from order_table "
				+ "where shopid = " + shopid;

		db.execSQL(sql);

		closeDB();
	}

	/**
	 * 获取某家的所有商品信息
	 * 
	 * @param shopid
	 * @return
	 */
	public ArrayList<TerminalOrder> getOrderNumInfos(int shopid)
	{
		getReadsDB();
		ArrayList<TerminalOrder> orders = new ArrayList<TerminalOrder>();

		// Totals quantity per product id across its attributes. For example, product 7 with
		// attribute rows of 2 and 3 gives one entry with number 5.
		String sql = "select  "

				+ "productid , "

				+ "sum(number)"

				+ " from order_table"
				+ " where shopid = " + shopid
				+

				" group by productid";

		Cursor cur = db.rawQuery(sql, null);

		while (cur.moveToNext())
		{
			TerminalOrder order = new TerminalOrder();

			order.setShopId(shopid);

			// The product id string must parse as a long, or NumberFormatException is thrown.
			order.setProductId(Long.parseLong(cur.getString(0)));

			order.setNumber(cur.getInt(1));

			orders.add(order);

		}

		if (orders.size() > 0)
		{
			// The order cursor has been fully read at this point, but it is closed only after
			// getShopProducts has reopened and closed db. Lists are matched by String.valueOf of
			// the parsed id.
			HashMap<String, ArrayList<TerminalProduct>> prods = getShopProducts(shopid);
			for (int i = 0; i < orders.size(); i++)
			{
				TerminalOrder temp = orders.get(i);
				ArrayList<TerminalProduct> prodsTemp = prods
						.get(String.valueOf(temp.getProductId()));
				temp.setProducts(prodsTemp);
			}
		}

		cur.close();

		closeDB();
		return orders;
	}

	/**
	 * 修改某店配送方式
	 * 
	 * @param delivery
	 */
	public void updateDeliveryMethod(TerminalDeliveryMethod delivery)
	{
		getWritesDB();
		// Overwrites every delivery row stored for the shop; the shop id is built into the SQL
		// while the other values are bound.
		String sql = "update delivery_table set "
				+ "deliverymethodid = ? , "
				+ "beginmoney = ? , "
				+ "methodtype = ? , "
				+ "deliveryfee = ? , "
				+ "deliveryphone = ? where "

				+ "delivery_table.shopid = "
				+ delivery.getShopId();

		db.execSQL(sql,

		new Object[] { delivery.getDeliveryMethodId(), delivery.getBeginMoney(),
				delivery.getDeliveryMethodType(), delivery.getDeliveryFee(),
				delivery.getDeliveryPhone() });

		closeDB();
	}

	/**
	 * 更新订单参考信息
	 * 
	 * @param orderReferInfo
	 *            订单参考信息
	 * @param type
	 */

	public void updateOrderReferTable(TerminalOrderReferences orderReferInfo,
			int type)
	{

		getWritesDB();

		String sql;

		// Type 0 writes voucher code and price, 1 the delivery time, and 2 the customer message.
		// Any other type changes nothing but still opens and closes the database.
		switch (type)
		{
		case 0:
			sql = "update order_refer_table set "
					+ "vouchercode = ? , "
					+ "voucherprice = ? "
					+ "where shopid = "
					+ orderReferInfo.getShopId();

			// 代金券信息
			db.execSQL(
					sql,
					new Object[] { orderReferInfo.getVoucherCode(),
							orderReferInfo.getVoucherPrice() });

			break;
		case 1:
			sql = "update order_refer_table set "
					+ "translatetime"
					+ " = ? where "
					+ "shopid = "
					+ orderReferInfo.getShopId();

			// 订单时间
			db.execSQL(sql, new Object[] { orderReferInfo.getTranslateTime() });

			break;
		case 2:
			sql = "update order_refer_table set "
					+ "message"
					+ " = ? where "
					+ "shopid = "
					+ orderReferInfo.getShopId();

			// 顾客留言
			db.execSQL(sql, new Object[] { orderReferInfo.getMessage() });

			break;

		default:
			break;
		}
		closeDB();
	}

	/**
	 * 查询到用户是否使用了代金券
	 * 
	 * @return
	 */
	public boolean hasUsedVoucher(String shopId)
	{
		getReadsDB();
		// The shop id is bound as a string parameter, unlike the concatenated ids used elsewhere.
		String sql = "select vouchercode from order_refer_table where shopid = ?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(shopId) });
		if (cur.moveToNext())
		{
			String vouchercode = cur.getString(0);
			cur.close();
			closeDB();
			// Only the first reference row for the shop decides the result, through
			// Assert.stringAssert on its voucher code.
			return Assert.stringAssert(vouchercode, null);
		} else
		{
			cur.close();
			closeDB();
			return false;
		}
	}

	/**
	 * 添加用户地址
	 * 
	 * @param address
	 */
	public void insertUserAddress(TerminalUserAddressEntity address)
	{
		getWritesDB();
		
		// Stores one address row per call with no duplicate check; areaid is always written as 0
		// here.
		String sql = "insert into user_address_table (userphone , "
				+ "firstaddress , "
				+ "secondaddress , "
				+ "userx , "
				+ "usery , "
				+ "receivephone , "

				+ "receivename , "
				+ "city , "
				+ "cityid , "
				+ "areaid"
				+ ")"
				+ " values " + "(?,?,?,?,?,?,?,?,?,?)";

		db.execSQL(sql,

		new Object[] { address.getUserPhone(),
				address.getPreAddr(),
				address.getDetailAddr(),
				address.getLonPoint(),
				address.getLatPoint(),

				address.getReceiverMobile(),
				address.getReceiverName(),

				address.getCity(), address.getCityId(), 0 });

		closeDB();
	}

	/**
	 * 获取所有用户保存的地址
	 * 
	 * @return
	 */
	public ArrayList<TerminalUserAddressEntity> getUserAddress()
	{
		getReadsDB();
		ArrayList<TerminalUserAddressEntity> list = new ArrayList<TerminalUserAddressEntity>();

		// Reads back every saved address; id becomes the entity key that deleteUserAddress(int)
		// takes.
		String sql = "select id , "
				+ "userphone , "
				+ "firstaddress , "
				+ "secondaddress , "
				+ "userx , "
				+ "usery , "
				+ "receivephone , "

				+ "receivename , "
				+ "city , "
				+ "cityid , "
				+ "areaid"

				+ " from user_address_table";

		Cursor cur = db.rawQuery(sql, null);

		while (cur.moveToNext())
		{
			TerminalUserAddressEntity address = new TerminalUserAddressEntity();
			int key = cur.getInt(0);
			String userphone = cur.getString(1);
			String firstaddress = cur.getString(2);
			String secondaddress = cur.getString(3);
			String userx = cur.getString(4);
			String usery = cur.getString(5);
			String receivephone = cur.getString(6);
			String receivename = cur.getString(7);
			String city = cur.getString(8);
			int cityid = cur.getInt(9);
			address.setKey(key);
			address.setUserPhone(userphone);
			address.setPreAddr(firstaddress);
			address.setDetailAddr(secondaddress);
			// Coordinates are read as text and parsed, so a null or non-numeric value throws here.
			address.setLonPoint(Double.parseDouble(userx));
			address.setLatPoint(Double.parseDouble(usery));
			address.setReceiverMobile(receivephone);
			address.setReceiverName(receivename);
			address.setCity(city);
			address.setCityId(cityid);
			list.add(address);
		}
		cur.close();
		closeDB();
		return list;
	}

	/**
	 * 获取金额
	 * 
	 * @param shopId
	 * @return
	 */
	public HashMap<String, String> getShopConsumes(String shopId)
	{
		getReadsDB();
		HashMap<String, String> map = new HashMap<String, String>();

		// Starts from product_table, but the WHERE clause on delivery_table.shopid keeps only
		// products of the requested shop that have a delivery row.
		String sql = "select "
				+ "delivery_table.beginmoney , "
				+ "product_table.price , "
				+ "product_table.packcost , "
				+ "order_table.number "
				+ "from product_table "
				+ "left outer join delivery_table "
				+ "on delivery_table.shopid = product_table.shopid "
				+ " left outer join order_table "
				+ "on product_table.productattrid = order_table.productattrid "
				+ "where delivery_table.shopid = ?";

		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(shopId) });
		float beginmoney = 0, totalProdPrice = 0, totalPackCost = 0;
		while (cur.moveToNext())
		{
			// Takes the minimum order amount from the first row whose value is non-zero.
			if (beginmoney == 0)
				beginmoney = cur.getFloat(0);
			float prodprice = cur.getFloat(1);
			float packcost = cur.getFloat(2);
			int num = cur.getInt(3);
			totalPackCost += num * packcost;
			totalProdPrice += num * prodprice;
		}
		float distMon;
		// The shortfall to reach the minimum order, never below 0. For example, minimum 20,
		// products 12 and pack cost 1 give distMon 7, and totals of 25 give 0.
		if (beginmoney - totalPackCost - totalProdPrice > 0)
		{
			distMon = beginmoney - totalPackCost - totalProdPrice;
		} else
		{
			distMon = 0;
		}

		map.put("distMon", String.valueOf(distMon));
		map.put("totalProdPrice", String.valueOf(totalProdPrice));
		map.put("totalPackCost", String.valueOf(totalPackCost));
		cur.close();
		closeDB();
		return map;
	}

	/**
	 * 更改产品选中状态
	 * 
	 * @param productattrid
	 * @param status
	 */
	public void updateProductStatus(long productattrid, int status)
	{
		getWritesDB();
		// Sets the flag on every order row with this attribute id, in any shop.
		String sql = "update order_table "
				+ "set selected = "
				+ status
				+ " where order_table.productattrid = "
				+ productattrid;
		db.execSQL(sql);
		closeDB();
	}

	/**
	 * 清空所有订单相关表
	 */
	public void clearAllTable()
	{
		// Empties the cart and all cached shop data; the address and search keyword tables are
		// kept.
		getWritesDB();
		// execSQL runs only one statement per call
		db.execSQL("delete from order_table");
		db.execSQL("delete from product_table");
		db.execSQL("delete from shop_table");
		db.execSQL("delete from delivery_table");
		db.execSQL("delete from order_refer_table");
		closeDB();
	}

	/**
	 * 改变商家下所商品状态
	 * 
	 * @param shopId
	 * @param status
	 */
	public void updateShopSelectStatus(int shopId, int status)
	{
		getWritesDB();
		// Sets the selected flag on all of the shop's order rows at once.
		String sql = "update order_table "
				+ "set selected = "
				+ status
				+ " where shopid = "
				+ shopId;
		db.execSQL(sql);
		closeDB();
	}

	/**
	 * 删除用户保存的一个历史收货地址
	 * 
	 * @param key
	 */
	public void deleteUserAddress(int key)
	{
		getWritesDB();
		String sql = "delete from user_address_table "
				+ "where id = " + key;
		db.execSQL(sql);
		closeDB();
	}
	
	/**
	 * 按地址和收货人删除历史收货地址
	 * 
	 * @param firstAddr
	 * @param secondAddr
	 * @param receiverMobile
	 */
	public void deleteUserAddress(String firstAddr, String secondAddr,
			String receiverMobile)
	{
		getWritesDB();
		// Matches on both address parts, and the third argument is compared with the receivename
		// column.
		String sql = "delete from user_address_table "
				+ "where firstaddress = ? "

				+ "and secondaddress = ? "

				+ "and receivename = ?";
		db.execSQL(sql, new Object[] { firstAddr, secondAddr, receiverMobile });
		closeDB();
	}

	/**
	 * 清空地址历史记录
	 */
	public void clearUserAddress()
	{
		getWritesDB();
		String sql = "delete from user_address_table";
		db.execSQL(sql);
		closeDB();
	}

	/**
	 * 保存点击定位的关键字
	 * 
	 * @param itemName
	 */
	public void insertSearchPoi(String itemName)
	{
		getWritesDB();
		// Inserts the keyword only when no row with the same keyname exists, so repeated searches
		// are stored once.
		String sql = "select count(*) from search_poi_table "
				+ "where keyname = ?";
		Cursor cur = db.rawQuery(sql, new String[] { itemName });
		if (cur.moveToNext())
		{
			int countnum = cur.getInt(0);
			cur.close();
			if (countnum == 0)
			{
				sql = "insert into search_poi_table (keyname) values (?)";
				db.execSQL(sql, new Object[] { itemName });
			}
		}

		closeDB();
	}

	/**
	 * 清空poi定位搜索记录
	 */
	public void clearSearchPoi()
	{
		getWritesDB();
		String sql = "delete from search_poi_table";
		db.execSQL(sql);
		closeDB();
	}

	/**
	 * 获取poi搜索列表
	 * 
	 * @return ArrayList<String> 返回搜索过的地址
	 */
	public ArrayList<String> getSearchPois()
	{
		getWritesDB();
		ArrayList<String> items = new ArrayList<String>();
		// Returns the first column of each row in table order.
		String sql = "select * from search_poi_table";
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext())
		{
			String itemName = cur.getString(0);
			items.add(itemName);
		}
		cur.close();
		closeDB();
		return items;
	}

	/**
	 * 把外卖界面购物车的数据更新本地数据库
	 * 
	 * @param carBeans
	 */
	public void updateCarOrders(ArrayList<ShopCarBean> carBeans)
	{
		getWritesDB();

		// An empty list that fails Assert.listAssert changes nothing, but the database is still
		// opened and closed.
		if (Assert.listAssert(carBeans))
		{
			for (ShopCarBean bean : carBeans)
			{
				int insideStatus = bean.getIsOutOfSide();
				int shopId = bean.getShopId();
				int isInBusiness = bean.getIsInBusiness();
				int methodType = bean.getDeliveryMethodType();
				// 更新商家表
				String sqlShopStatus = "update shop_table set "
						+ "isinbusiness = ? where "

						+ "shopid = ?;";
				db.execSQL(
						sqlShopStatus,
						new Object[] { isInBusiness, shopId });

				// Only a shop that is open and uses delivery method type 1 gets the
				// immediate-delivery label; all others get the "请选择预约时间" prompt to choose a
				// reserved time, which replaces any time chosen earlier.
				if (isInBusiness == 1 && methodType == 1)
				{
					String sqlBusiness = "update order_refer_table"
							+ " set translatetime = ? " + "where "

							+ "shopid = ?;";
					db.execSQL(sqlBusiness, new Object[] { "即时送餐", shopId });
				} else
				{
					String sqlBusiness = "update order_refer_table"
							+ " set translatetime = ? " + "where "

							+ "shopid = ?;";
					db.execSQL(sqlBusiness, new Object[] { "请选择预约时间", shopId });
				}

				// An inside status of 0 updates only the order rows' inside flag. Any other value
				// also rewrites the shop's delivery row and its product prices.
				if (insideStatus == 0)
				{
					// 更新订单表的配送方式
					String sqlOutSide = "update order_table set "
							+ "inside = ? where "

							+ "shopid = ?";
					db.execSQL(sqlOutSide, new Object[] { insideStatus, shopId });

				} else
				{
					// 更新订单表的配送方式
					String sqlOutSide = "update order_table set "
							+ "inside = ? where "

							+ "shopid = ?";
					db.execSQL(sqlOutSide, new Object[] { insideStatus, shopId });

					String sqlDelivery = "update delivery_table set "
							+ "deliverymethodid = ? , "
							+ "deliveryphone = ? , "
							+ "beginmoney = ? ,  "

							+ "methodtype = ? "
							+ "where shopid = ?";

					long deliveryMethoId = bean.getDeliveryMethodId();
					String deliveryPhone = bean.getDeliveryPhone();
					float deliveryBegonMoney = bean.getDeliveryBeginMoney();
					db.execSQL(
							sqlDelivery,
							new Object[] { deliveryMethoId, deliveryPhone,
									deliveryBegonMoney, methodType, shopId });

					for (ProductAndPriceBean priceBean : bean.getProductAndPrice())
					{
						String sqlInside = "update product_table"
								+ " set price = ? , "
								+ "packCost = ? "
								+ "where productattrid = ?";

						float originPrice = priceBean.getOriginPrice();
						float promotionPrice = priceBean.getPromotionPrice();
						float packCost = priceBean.getPackCost();
						long productAttr = priceBean.getProductAttrId();
						// A positive promotion price takes precedence. For example, origin 15 with
						// promotion 12 stores 12, and promotion 0 stores 15.
						if (promotionPrice > 0)
						{
							db.execSQL(
									sqlInside,
									new Object[] { promotionPrice, packCost,
											productAttr });

						} else
						{
							db.execSQL(
									sqlInside,
									new Object[] { originPrice, packCost,
											productAttr });
						}
					}
				}
			}
		}
		closeDB();
	}

	/**
	 * 获取某个商店产品结算信息
	 * 
	 * @param shopId
	 * @return
	 */
	public String getShopConsumeInfo(int shopId)
	{

		getWritesDB();
		ArrayList<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
		// Builds the settlement request for one shop: one map per order row with prodAttrId and
		// quantity, wrapped in a single-element array together with shopId.
		String sql = "select productattrid,number from order_table where shopid = "
				+ shopId;

		Cursor cur = db.rawQuery(sql, null);

		while (cur.moveToNext())
		{
			int prodattri = cur.getInt(0);
			int number = cur.getInt(1);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("prodAttrId", prodattri);
			hashMap.put("quantity", number);

			hashMapList.add(hashMap);
		}

		ArrayList<HashMap<String, Object>> hashParent = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> newHash = new HashMap<String, Object>();
		newHash.put("shopId", shopId);
		// The item list is serialized first, so prodAttrArray holds a JSON string (quoted and
		// escaped inside the outer JSON) rather than a nested array.
		newHash.put("prodAttrArray", new Gson().toJson(hashMapList));
		hashParent.add(newHash);

		String jsonstr = new Gson().toJson(hashParent);

		if (cur != null)
		{
			cur.close();
		}
		closeDB();

		return jsonstr;
	}

}
