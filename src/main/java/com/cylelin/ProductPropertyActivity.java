/*
 * Shows a product's details that arrive in the launch extras, split across four panels chosen by
 * four tab labels. doSelf reads a PropertyDetail and fills the views that initSelfView looked up,
 * so it depends on that lookup having run first. It shows the after-sales text as HTML and the
 * product info as plain text, and builds the basic-parameters panel from inflated rows. Each tab
 * click shows one panel, hides the other three, and slides the selected indicator from the stored
 * selectedOffset to that tab's offset.
 */
package com.cylelin;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cylelin.bean.ParametersDetail;
import com.cylelin.bean.Property;
import com.cylelin.bean.PropertyDetail;
import com.cylelin.others.MyActivityManager;

import java.util.List;

public class ProductPropertyActivity extends BaseActivity {
	
	/**
	 * Payload taken from the extras under the key "propertyDetail"; all text on this screen comes
	 * from it.
	 */
	private PropertyDetail propertyDetail;
	private TextView detailParameter,productInformation,paymentMethod,afterService;//基本参数，产品信息，付款方式，售后服务
	private ViewGroup detailParameterL,detailParameterLL,productInformationLL,paymentMethodLL,afterServiceLL;
	private TextView back,repairsTV;//返回和售后服务信息
	private List<ParametersDetail> parametersDetails;
	private List<Property> properties;
	private String productinfos,repairs;//产品信息，售后服务信息,
	
	
	private ParametersDetail parametersDetail;
	private Property property;
	private TextView productinfosTV;
	
	/**
	 * Hold only the most recently inflated header and property rows; each loop pass overwrites
	 * them after adding the row to the layout.
	 */
	private View v1,v2;

	
	protected boolean hasNoToolBar() {
		return false;
	}
	@Override
	protected void loadXML() {
		setContentView(R.layout.productproperty);
	}
	/**
	 * Indicator view under the tabs; it is the only view that doTranslateAnimation moves.
	 */
	ViewGroup selected;
	@Override
	protected void initSelfView() {
		detailParameterL=(ViewGroup) findViewById(R.id.detailParameterL);
		detailParameterLL=(ViewGroup) findViewById(R.id.detailParameterLL);
		productInformationLL=(ViewGroup) findViewById(R.id.productInformationLL);
		paymentMethodLL=(ViewGroup) findViewById(R.id.paymentMethodLL);
		afterServiceLL=(ViewGroup) findViewById(R.id.afterServiceLL);
		
		detailParameter=(TextView) findViewById(R.id.detailParameter);
		productInformation=(TextView) findViewById(R.id.productInformation);
		paymentMethod=(TextView) findViewById(R.id.paymentMethod);
		afterService=(TextView) findViewById(R.id.afterService);
		
		detailParameter.setOnClickListener(this);
		productInformation.setOnClickListener(this);
		paymentMethod.setOnClickListener(this);
		afterService.setOnClickListener(this);
		
		back=(TextView) findViewById(R.id.back);
		repairsTV=(TextView) findViewById(R.id.repairs);
		back.setOnClickListener(this);

		// The basic-parameters panel is shown first, which matches selectedOffset starting at 0.
		detailParameterLL.setVisibility(View.VISIBLE);
		productInformationLL.setVisibility(View.GONE);
		paymentMethodLL.setVisibility(View.GONE);
		afterServiceLL.setVisibility(View.GONE);
		
		selected=(ViewGroup) findViewById(R.id.selected);
		productinfosTV=(TextView) findViewById(R.id.productinfos);
	}
	
	
	@Override
	protected void doSelf() {
		// Expects the launching intent to carry a PropertyDetail under this key, because the next
		// lines call its getters directly.
		propertyDetail = (PropertyDetail) extras.get("propertyDetail");
		
		parametersDetails=propertyDetail.getParametersDetail();//获取产品名称 和属性集合
		productinfos=propertyDetail.getProductinfos();//产品信息
		repairs=propertyDetail.getRepairs();//售后信息
		
		// The repairs text is parsed as HTML markup, while the product info on the next line is
		// shown exactly as given.
		repairsTV.setText(Html.fromHtml(repairs));
		productinfosTV.setText(productinfos);
		
		// Rows are added in order: a header for each parameter group, then one row for each of its
		// properties. For example, groups with 3 and 2 properties add 7 rows: header, 3, header,
		// 2.
		for(int i=0;i<parametersDetails.size();i++){
			parametersDetail=parametersDetails.get(i);
			properties=parametersDetail.getProperties();
			v1=getLayoutInflater().inflate(R.layout.product_detail_property_tv1, null);
			((TextView)v1.findViewById(R.id.propertyname)).setText(parametersDetail.getPropertyname()+"基本参数");
			detailParameterL.addView(v1);
			for(int j=0;j<properties.size();j++){
				v2=getLayoutInflater().inflate(R.layout.product_detail_property_tv2, null);
				property=properties.get(j);
				((TextView)v2.findViewById(R.id.propertyValue)).setText(property.getName()+"    "+property.getValue());
				detailParameterL.addView(v2);
			}
			
		}
	}
	/**
	 * Pixel x offset where the indicator was last left; each tab click uses it as the animation's
	 * start point.
	 */
	int selectedOffset=0;
	protected void onClickClient(View view) {
		switch (view.getId()) {
		case R.id.back:
			MyActivityManager.getActivityManage().removeActivity(this);
			break;

        case R.id.detailParameter:
			
			// Animates from wherever the indicator sits now back to 0, then records 0 as the new
			// start point.
			doTranslateAnimation(selectedOffset,0);
			selectedOffset=0;
			detailParameterLL.setVisibility(View.VISIBLE);
			productInformationLL.setVisibility(View.GONE);
			paymentMethodLL.setVisibility(View.GONE);
			afterServiceLL.setVisibility(View.GONE);
			break;
		case R.id.productInformation:
			// Offsets are in dp scaled by screen density and truncated to int. At density 1.5 this
			// tab gives 120 px, the next 240 px and the last 360 px.
			doTranslateAnimation(selectedOffset,(int)(80*dm.density));
			selectedOffset=(int)(80*dm.density);
			
			detailParameterLL.setVisibility(View.GONE);
			productInformationLL.setVisibility(View.VISIBLE);
			paymentMethodLL.setVisibility(View.GONE);
			afterServiceLL.setVisibility(View.GONE);
			break;
		case R.id.paymentMethod:
			doTranslateAnimation(selectedOffset,(int)(160*dm.density));
			selectedOffset=(int)(160*dm.density);
			detailParameterLL.setVisibility(View.GONE);
			productInformationLL.setVisibility(View.GONE);
			paymentMethodLL.setVisibility(View.VISIBLE);
			afterServiceLL.setVisibility(View.GONE);
			break;
		case R.id.afterService:
			doTranslateAnimation(selectedOffset,(int)(240*dm.density));
			selectedOffset=(int)(240*dm.density);
			detailParameterLL.setVisibility(View.GONE);
			productInformationLL.setVisibility(View.GONE);
			paymentMethodLL.setVisibility(View.GONE);
			afterServiceLL.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}
	//设置动画
	public void doTranslateAnimation(int x1,int x2){
		System.out.println(selected.getScrollX()+":"+selected.getScrollX());
        // Moves horizontally only. Because fillAfter keeps the view drawn at the end position, the
        // next animation has to start from the stored offset instead of 0 or the indicator would
        // jump.
        TranslateAnimation ta = new TranslateAnimation(x1,x2,0,0);
        ta.setDuration(500);
        ta.setFillAfter(true);
        ta.setInterpolator(new AccelerateInterpolator());
        selected.startAnimation(ta);
  
    }

}
