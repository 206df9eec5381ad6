package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StubServer.route;

/**
 * The wallet: a teacher's balances (seed "wallets", by uid), the bank list, the bound card ("cards", one per uid),
 * withdrawals and the trade records they make ("trade_records", oldest first; answered newest first, 20 a page).
 */
class WalletRoutes {

    static final int PAGE_SIZE = 20;

    static void register() {
        route("wallet/bank_list", q -> {
            q.user();
            return Store.list("banks");
        });
        route("wallet/bind_bank_info", q -> card(q.user()));
        route("wallet/bind_bank", q -> {
            String uid = q.user().getString("uid");
            JSONObject bank = Store.find("banks", "b_id", q.param("b_id"));
            if (bank == null) {
                throw new StubServer.Refusal("10001", "请选择开户银行");
            }
            JSONObject card = new JSONObject().fluentPut("uid", uid).fluentPut("id", "" + Store.nextId())
                    .fluentPut("b_id", bank.get("b_id")).fluentPut("bank_name", bank.get("b_name"))
                    .fluentPut("card", q.need("card").replace(" ", "")).fluentPut("name", q.need("name"))
                    .fluentPut("phone", q.need("phone"));
            Store.list("cards").remove(Store.find("cards", "uid", uid));
            Store.list("cards").add(card);
            return card;
        });
        route("wallet/withdraw", q -> {
            JSONObject user = q.user();
            if (!card(user).getString("id").equals(q.param("bind_id"))) {
                throw new StubServer.Refusal("10001", "银行卡信息错误");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(q.need("money")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) {
                throw new StubServer.Refusal("10001", "提现金额错误");
            }
            JSONObject wallet = wallet(user);
            BigDecimal money = wallet.getBigDecimal("money");
            if (amount.compareTo(money) > 0) {
                throw new StubServer.Refusal("70004", "可提现余额不足");
            }
            wallet.put("money", money.subtract(amount).toPlainString());
            wallet.put("frozen_money", wallet.getBigDecimal("frozen_money").add(amount).toPlainString());
            Store.list("trade_records").add(new JSONObject().fluentPut("uid", user.getString("uid")).fluentPut("change_type", "2")
                    .fluentPut("money", amount.toPlainString())
                    .fluentPut("change_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .fluentPut("total_money", wallet.get("money")));
            return balances(wallet);
        });
        route("wallet/account_flow", q -> {
            String uid = q.user().getString("uid");
            int page = Integer.parseInt(q.need("page"));
            if (page < 1) {
                throw new StubServer.Refusal("10001", "参数错误");
            }
            JSONArray mine = new JSONArray();
            for (int i = Store.list("trade_records").size() - 1; i >= 0; i--) {
                JSONObject r = Store.list("trade_records").getJSONObject(i);
                if (uid.equals(r.getString("uid"))) {
                    mine.add(r);
                }
            }
            int from = Math.min((page - 1) * PAGE_SIZE, mine.size());
            return new JSONArray(mine.subList(from, Math.min(from + PAGE_SIZE, mine.size())));
        });
    }

    /** The teacher's wallet record, made with zero balances when the seed has none. */
    static JSONObject wallet(JSONObject user) {
        JSONObject wallet = Store.find("wallets", "uid", user.getString("uid"));
        if (wallet == null) {
            wallet = new JSONObject().fluentPut("uid", user.getString("uid")).fluentPut("money", "0.00")
                    .fluentPut("total_money", "0.00").fluentPut("frozen_money", "0.00").fluentPut("course_price", "0.00");
            Store.list("wallets").add(wallet);
        }
        return wallet;
    }

    /** The balances as answered: money (available), total_money, frozen_money, course_price. */
    static JSONObject balances(JSONObject wallet) {
        JSONObject b = (JSONObject) wallet.clone();
        b.remove("uid");
        return b;
    }

    /** The bound card as answered ({id, card, bank_name}); 70003 when there is none. */
    private static JSONObject card(JSONObject user) throws StubServer.Refusal {
        JSONObject card = Store.find("cards", "uid", user.getString("uid"));
        if (card == null) {
            throw new StubServer.Refusal("70003", "未绑定银行卡");
        }
        return new JSONObject().fluentPut("id", card.get("id")).fluentPut("card", card.get("card"))
                .fluentPut("bank_name", card.get("bank_name"));
    }
}
