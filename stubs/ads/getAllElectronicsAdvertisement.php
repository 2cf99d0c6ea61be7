[
 {
  "advTitle": "Laptop",
  "advDesc": "Fourteen-inch laptop, 16 GB of memory, like new.",
  "advImage": "http://www.ads-host.example/images/blue.png",
  "advPostedDate": "2026-12-01"
 },
 {
  "advTitle": "Television",
  "advDesc": "Fifty-inch flat screen with its remote.",
  "advImage": "http://www.ads-host.example/images/navy.png",
  "advPostedDate": "2026-12-02"
 }
]
