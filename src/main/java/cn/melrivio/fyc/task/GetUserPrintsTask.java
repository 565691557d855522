/*
 * Builds the list of report options a user can buy for one record, plus payment details, on an
 * AsyncTask. onPreExecute shows a loading dialog that the user cannot dismiss. doInBackground
 * posts the id to the pay-insure endpoint, decodes the reply into a PrintsPayModel, then fetches
 * the user's authority and turns the model into one PrintsModel per entry of the print_report_type
 * string array. onPostExecute dismisses the dialog and hands the list, pay URL, divide flag,
 * balance, fee rate and error text to the listener, unless a cancel set mInterrupt. Each failure
 * path stores a localized message in mError and returns false.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.model.PrintsModel;
import cn.melrivio.fyc.model.PrintsPayModel;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取用户可以开的报告
 * 
 * 
 */
public class GetUserPrintsTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Receives the outcome on the UI thread. On failure, printsList may still hold entries that
	 * were added before the error, and the numeric values keep their defaults of zero.
	 */
	public interface GetUserPrintsListener {
		void onResult(boolean success, List<PrintsModel> printsList, String url,int isDivide, double balance,double feeRate, String errMsg);
	}

	private Context mContext = null;
	private String mError = "";
	private String mDetect;
	/**
	 * Set on every cancellation path. Once it is true, doInBackground skips handling the reply and
	 * onPostExecute does not call the listener.
	 */
	private boolean mInterrupt = false;
	private Dialog mProgressDlg = null;
	private GetUserPrintsListener mGetUserDeptBalanceListener;
	private List<PrintsModel> mPrintsDatas;// 用户可以开的帐（一个列表）
	private String num;// 请求参数 id

	/**
	 * balance, feeRate, payUrl and isDivide are copied from the decoded model only after all
	 * report entries are built, so any earlier failure leaves them at 0, 0.0, null and 0.
	 */
	private double balance;
	private double feeRate;
	private String payUrl;
	private int isDivide;
    private String mAuthority;
    /**
     * An integer in string form. It is parsed into every entry and decides which entry is
     * pre-checked.
     */
    private String mCheckType;
    private String[] printtype;
    private Gson gson;
    private List<HandWriteModel> mHandWriteDatas;
	
	/**
	 * num is sent as the "id" form field. mCheckType must be an integer string; otherwise
	 * Integer.valueOf throws inside the parsing block and the task reports json_parse_error.
	 */
	public GetUserPrintsTask(Context context, String num,String mCheckType,
			GetUserPrintsListener listener) {
		super();
		mContext = context;
		mGetUserDeptBalanceListener = listener;
		this.num = num;
		gson = new Gson();
		mPrintsDatas = new ArrayList<PrintsModel>();
		this.mCheckType = mCheckType;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();// 待发送的参数
		mError = "";
		// Without a connection no request is made, and the networkerror message is returned.
		if (Utils.CheckNetworkConnection(mContext) == false) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		pairs.add(new BasicNameValuePair("id", num));
		HttpToolkit http = new HttpToolkit(mContext, RequestUrl.GET_PAY_INSURE);
		String jsonStr = "";// 从服务器返回的数据
		try {
			// 发送数据并获取返回数据
			jsonStr = http.doPost(pairs);
		} catch (FycException e) {
			mError = e.getMessage();
			if (TextUtils.isEmpty(mError)) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
			}
		}
		// If a cancel happened during the request, the reply is ignored and true is returned. The
		// listener is still not called, because onPostExecute checks the same flag.
		if (mInterrupt == false) {
			if (TextUtils.isEmpty(jsonStr)) {
			    mError = mContext.getString(R.string.set_gps);//连接服务器失败
				return false;
			}
			// 与服务器的交互超时
			if (jsonStr.equals("timeout")) {
				mError = mContext.getString(R.string.http_timeout);
				return false;
			}
			if (jsonStr.equals("apitoken_invalidity")) {
				mError = mContext.getString(R.string.http_request_apitoken_failed);
				return false;
			}
			try {
				// The result replaces jsonStr. If it throws a FycException, that exception's
				// message becomes the error passed to the listener.
				jsonStr = HttpToolkit.ParseResponoseData(jsonStr);
			} catch (FycException e) {
				e.printStackTrace();
				mError = e.getMessage();
				return false;
			}
			// 收到服务器返回数据后，解析数据
			if (TextUtils.isEmpty(jsonStr)) {
				mError = mContext.getString(R.string.get_prints_info_fail);
				return false;
			}
			// The outer catch turns any exception in this block into json_parse_error, including a
			// null nested object in the model or a non-numeric mCheckType. Only a FycException
			// from the authority parse is reported with its own message.
			try {
				PrintsPayModel model = gson.fromJson(jsonStr, new TypeToken<PrintsPayModel>() {
				}.getType());
				// A null model, as Gson returns for the JSON literal null, skips everything and
				// still returns true with an empty list.
				if (model != null) {
				    // A second request, a GET for the user's authority, must also succeed before
				    // any entry is built. Its reply goes through the same empty and sentinel
				    // checks as the first.
				    HttpToolkit authority = new HttpToolkit(mContext, RequestUrl.GET_USER_AUTHORITY);
				    jsonStr = authority.doGet();
				    if (TextUtils.isEmpty(jsonStr)) {
				        mError = mContext.getString(R.string.set_gps);//连接服务器失败
				        return false;
				    }
				    // 与服务器的交互超时
				    if (jsonStr.equals("timeout")) {
				        mError = mContext.getString(R.string.http_timeout);
				        return false;
				    }
				    if (jsonStr.equals("apitoken_invalidity")) {
				        mError = mContext.getString(R.string.http_request_apitoken_failed);
				        return false;
				    }
				    try {
				        mAuthority = HttpToolkit.ParseResponoseData(jsonStr);
				        // One entry is built per string in print_report_type and titled with that
				        // string. Indexes 0 to 3 read the payShow, ten, carBack and fince
				        // sections; any further index gets only its check type and title.
				        printtype = mContext.getResources().getStringArray(R.array.print_report_type);
				        for (int i = 0; i < printtype.length; i++) {
				            PrintsModel _model = new PrintsModel();
				            _model.setCheckType(Integer.valueOf(mCheckType));
				            if (i == 0) {
				                _model.setPayFee(model.getType().getPayShow().getPayFee() + "");
				                _model.setInsureFee(model.getType().getPayShow().getInsureFee() + "");
				                _model.setRemark(model.getType().getPayShow().getInsureInfo().getInsure_info().getValue());
				                _model.setQrcodeUrl(model.getType().getPayShow().getQrcodeUrl());
				                _model.setPreUrl(model.getType().getPayShow().getPreUrl());
				                _model.setPrintUrl(model.getType().getPayShow().getPrintUrl());
				                // Every entry takes its back-car value and ratio from the carBack
				                // section, whichever section it otherwise reads.
				                _model.setBackCar(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getValue());
				                _model.setBackCarPri(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getRadio());
				                // Only status 1 marks an entry as paid.
				                if (model.getType().getPayShow().getStatus() == 1) {
                                    _model.setPay(true);
                                } else {// status 不为1 时视为未支付
                                    _model.setPay(false);
                                }
				                // When the array has at least four strings, exactly one of entries
				                // 0, 2 and 3 is pre-checked. Check type 0 or 1 selects entry 2, 4
				                // selects entry 3, and any other value, such as 2, selects this
				                // entry 0. Entry 1 is never pre-checked.
				                if (!mCheckType.equals("0") && !mCheckType.equals("1")
				                        && !mCheckType.equals("4")) {
                                    _model.setCheck(true);
                                }
				            } else if (i == 1) {
				                _model.setPayFee(model.getType().getTen().getPayFee() + "");
				                _model.setInsureFee(model.getType().getTen().getInsureFee() + "");
				                _model.setRemark(model.getType().getTen().getInsureInfo().getInsure_info().getValue());
				                // Entries 1 and 2 also carry buyer name, phone, margin and three
				                // document image paths, which entry 0 lacks.
				                _model.setBuyerName(model.getType().getTen().getInsureInfo().getInsure_user_name().getValue());
				                _model.setBuyerPhone(model.getType().getTen().getInsureInfo().getInsure_user_tel().getValue());
				                _model.setMargin(model.getType().getTen().getInsureInfo().getInsure_trade_fee().getValue());
				                _model.setvLicensePath(model.getType().getTen().getInsureInfo().getDriving_license().getValue());
				                _model.setOwnerPosPath(model.getType().getTen().getInsureInfo().getCard_front().getValue());
				                _model.setOwnerBackPath(model.getType().getTen().getInsureInfo().getCard_back().getValue());
				                _model.setQrcodeUrl(model.getType().getTen().getQrcodeUrl());
				                _model.setPreUrl(model.getType().getTen().getPreUrl());
				                _model.setPrintUrl(model.getType().getTen().getPrintUrl());
				                _model.setBackCar(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getValue());
				                _model.setBackCarPri(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getRadio());
				                if (model.getType().getTen().getStatus() == 1) {
                                    _model.setPay(true);
                                } else {// status 不为1 时视为未支付
                                    _model.setPay(false);
                                }
				            } else if (i == 2) {
				                _model.setPayFee(model.getType().getCarBack().getPayFee() + "");
				                _model.setInsureFee(model.getType().getCarBack().getInsureFee() + "");
				                _model.setRemark(model.getType().getCarBack().getInsureInfo().getInsure_info().getValue());
				                _model.setBuyerName(model.getType().getCarBack().getInsureInfo().getInsure_user_name().getValue());
				                _model.setBuyerPhone(model.getType().getCarBack().getInsureInfo().getInsure_user_tel().getValue());
				                _model.setMargin(model.getType().getCarBack().getInsureInfo().getInsure_trade_fee().getValue());
				                _model.setvLicensePath(model.getType().getCarBack().getInsureInfo().getDriving_license().getValue());
				                _model.setOwnerPosPath(model.getType().getCarBack().getInsureInfo().getCard_front().getValue());
				                _model.setOwnerBackPath(model.getType().getCarBack().getInsureInfo().getCard_back().getValue());
				                _model.setQrcodeUrl(model.getType().getCarBack().getQrcodeUrl());
				                _model.setPreUrl(model.getType().getCarBack().getPreUrl());
				                _model.setPrintUrl(model.getType().getCarBack().getPrintUrl());
				                _model.setBackCar(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getValue());
				                _model.setBackCarPri(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getRadio());
				                if (model.getType().getCarBack().getStatus() == 1) {
                                    _model.setPay(true);
                                } else {// status 不为1 时视为未支付
                                    _model.setPay(false);
                                }
				                if (mCheckType.equals("0") || mCheckType.equals("1")) {
				                    _model.setCheck(true);
				                }
				            } else if (i == 3) {
				                // Entry 3 sets buyer name, margin and the driving licence path,
				                // but no buyer phone or card images.
				                _model.setPayFee(model.getType().getFince().getPayFee() + "");
				                _model.setInsureFee(model.getType().getFince().getInsureFee() + "");
				                _model.setBuyerName(model.getType().getFince().getInsureInfo().getInsure_user_name().getValue());
				                _model.setMargin(model.getType().getFince().getInsureInfo().getInsure_trade_fee().getValue());
				                _model.setRemark(model.getType().getFince().getInsureInfo().getInsure_info().getValue());
				                _model.setvLicensePath(model.getType().getFince().getInsureInfo().getDriving_license().getValue());
				                _model.setQrcodeUrl(model.getType().getFince().getQrcodeUrl());
				                _model.setPreUrl(model.getType().getFince().getPreUrl());
				                _model.setPrintUrl(model.getType().getFince().getPrintUrl());
				                _model.setBackCar(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getValue());
				                _model.setBackCarPri(model.getType().getCarBack().getInsureInfo().getCar_back_guarantee().getRadio());
				                if (model.getType().getFince().getStatus() == 1) {
                                    _model.setPay(true);
                                } else {// status 不为1 时视为未支付
                                    _model.setPay(false);
                                }
				                if (mCheckType.equals("4")) {
                                    _model.setCheck(true);
                                }
				            }
				            _model.setTitleType(printtype[i]);
				            mPrintsDatas.add(_model);
				        }
				        // Payment fields are read last. If pay info is null, the exception comes
				        // after the entries were added, so the listener gets false together with a
				        // filled list.
				        payUrl = model.getPayInfo().getPay_url();
				        isDivide = model.getIsDivide();
				        balance = model.getPayInfo().getAvailable_balance();
				        feeRate = model.getFeeRate();
				    } catch (FycException e) {
				        e.printStackTrace();
				        mError = e.getMessage();
				        return false;
				    }
				}
			} catch (Exception e) {
				mError = mContext.getString(R.string.json_parse_error);
				return false;
			}

		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dismissProgressDlg();
		// Skips the callback after any cancellation; result is the Boolean returned by
		// doInBackground.
		if (mInterrupt == false && mGetUserDeptBalanceListener != null) {
			mGetUserDeptBalanceListener.onResult(result, mPrintsDatas, payUrl, isDivide,balance,feeRate, mError);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String message = mContext.getString(R.string.load_print_waiting);
		mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, message);
		mProgressDlg.setCancelable(false);//不允许按返回键取消
		mProgressDlg.setCanceledOnTouchOutside(false);//不允许点空白处取消
		// Because the back key and outside taps are disabled, this listener runs only if the
		// dialog is cancelled from code. It then flags the interrupt and cancels the task with
		// thread interruption.
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mInterrupt = true;
				GetUserPrintsTask.this.cancel(true);
			}
		});
		mProgressDlg.show();
	}

	@Override
	protected void onCancelled() {
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		// The platform AsyncTask forwards onCancelled(Boolean) to onCancelled(), so both overrides
		// run on a cancel and the dialog is dismissed twice.
		dismissProgressDlg();
		mInterrupt = true;
		super.onCancelled(result);
	}

	/**
	 * The null check covers a task whose dialog was never created.
	 */
	private void dismissProgressDlg() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
}
